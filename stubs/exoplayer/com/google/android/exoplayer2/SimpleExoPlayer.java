/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), a media renderer whose served
 * versions do not have the calls this app makes. The player goes
 * from idle to buffering when a source is prepared and to ready on the next turn of the looper it
 * was made on; it tells its listeners each time. No media is fetched or decoded.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler mHandler;
    private final CopyOnWriteArrayList<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mPlayWhenReady;
    private int mState = STATE_IDLE;
    private ExtractorMediaSource mSource;
    private boolean mReleased;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            mPlayWhenReady = playWhenReady;
            notifyListeners();
        }
    }

    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void prepare(final ExtractorMediaSource source) {
        if (mReleased) {
            return;
        }
        mSource = source;
        setState(STATE_BUFFERING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && mSource == source) {
                    setState(STATE_READY);
                }
            }
        });
    }

    @Override
    public void release() {
        mReleased = true;
        mSource = null;
        mHandler.removeCallbacksAndMessages(null);
        setState(STATE_IDLE);
        mListeners.clear();
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }
}
