package net.caldetra.mea.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A main thread Handler that can be paused: messages and runnables that fall due while it is
 * paused are held back and run, in their order, when it is resumed.
 */
public class MeaHandler extends Handler {

    private final List<Message> mHeldMessages = new ArrayList<>();
    private boolean mPaused = false;

    public MeaHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (mPaused) {
            mHeldMessages.add(Message.obtain(msg));
        } else {
            super.dispatchMessage(msg);
        }
    }

    public void pauseHandler() {
        mPaused = true;
    }

    public void resumeHandler() {
        mPaused = false;
        List<Message> held = new ArrayList<>(mHeldMessages);
        mHeldMessages.clear();
        for (Message message : held) {
            sendMessage(message);
        }
    }

    public boolean isPaused() {
        return mPaused;
    }
}
