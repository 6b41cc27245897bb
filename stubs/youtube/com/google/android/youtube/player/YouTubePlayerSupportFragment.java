/*
 * Stand-in for the YouTube Android Player API's fragment
 * (com.google.android.youtube.player.YouTubePlayerSupportFragment), a renderer that is not served.
 * Once its view exists it hands the listener given to initialize() a player; the player shows the
 * video id it was told to load and its play state as text on a dark panel. No video is fetched.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private String mDeveloperKey;
    private YouTubePlayer.OnInitializedListener mListener;
    private Player mPlayer;
    private TextView mView;

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mDeveloperKey = developerKey;
        mListener = listener;
        if (mView != null) {
            startPlayer(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new TextView(inflater.getContext());
        mView.setBackgroundColor(Color.BLACK);
        mView.setTextColor(Color.WHITE);
        mView.setGravity(Gravity.CENTER);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mListener != null) {
            startPlayer(mPlayer != null);
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    private void startPlayer(boolean wasRestored) {
        if (mDeveloperKey == null || mDeveloperKey.isEmpty()) {
            mListener.onInitializationFailure(this,
                    YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE_OR_DEVELOPER_KEY);
            return;
        }
        if (mPlayer == null || mPlayer.mReleased) {
            mPlayer = new Player();
            wasRestored = false;
        }
        mPlayer.show();
        mListener.onInitializationSuccess(this, mPlayer, wasRestored);
    }

    private class Player implements YouTubePlayer {
        private String mVideoId;
        private boolean mPlaying;
        private boolean mReleased;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            // The style is only checked against release and otherwise ignored, while the library's
            // player changes its controls to match.
            checkNotReleased();
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            checkNotReleased();
            mVideoId = videoId;
            mPlaying = true;
            show();
        }

        @Override
        public boolean isPlaying() {
            // Only loadVideo, pause and release change this flag, so it stays true when a video
            // would have ended, unlike the library's player.
            checkNotReleased();
            return mPlaying;
        }

        @Override
        public void pause() {
            checkNotReleased();
            mPlaying = false;
            show();
        }

        @Override
        public void release() {
            mReleased = true;
            mPlaying = false;
            show();
        }

        private void checkNotReleased() {
            if (mReleased) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        private void show() {
            if (mView != null) {
                mView.setText(mVideoId == null ? "YouTube" : "YouTube \u25B6 " + mVideoId
                        + (mPlaying ? "\nplaying" : "\npaused"));
            }
        }
    }
}
