package net.caldetra.mea.controll.refac.user;

/**
 * Told by UserDataController when a user-data sync has finished.
 */
public interface UserDataListener {

    void onUserDataSyncFinished();
}
