/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), a media renderer whose served
 * versions do not have the calls this app makes. The player's view: a dark
 * panel that shows the state of the player attached to it as text.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

/**
 * Shows the attached player's state as a line of text on a dark panel, refreshed on each state
 * change; unlike ExoPlayer's PlayerView, it draws no video and no playback controls.
 */
public class PlayerView extends TextView {
    private Player mPlayer;
    private final Player.EventListener mListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (mPlayer != null) {
                show();
            }
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        show();
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public void setPlayer(Player player) {
        mPlayer = player;
        if (player != null) {
            player.addListener(mListener);
        }
        show();
    }

    private void show() {
        if (mPlayer == null) {
            setText("");
            return;
        }
        String state;
        switch (mPlayer.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                state = "loading";
                break;
            case Player.STATE_READY:
                state = mPlayer.getPlayWhenReady() ? "\u25B6 playing" : "\u275A\u275A paused";
                break;
            case Player.STATE_ENDED:
                state = "ended";
                break;
            default:
                state = "stopped";
        }
        setText("Video: " + state);
    }
}
