package net.caldetra.mea.controll.manager;

/**
 * Told by UpdateManager when a background version check starts and when its updates are done.
 */
public interface UpdateListener {

    void updateStarted();

    void updateFinished();
}
