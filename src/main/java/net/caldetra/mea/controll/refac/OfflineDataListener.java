package net.caldetra.mea.controll.refac;

/**
 * Told by OfflineDataController when a convention's offline data has been fetched and stored.
 */
public interface OfflineDataListener {

    void offlineDataRequestIsFinished();
}
