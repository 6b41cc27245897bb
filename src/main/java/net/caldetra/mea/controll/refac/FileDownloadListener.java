package net.caldetra.mea.controll.refac;

/**
 * Told by FileDownloadController when a requested file download has finished.
 */
public interface FileDownloadListener {

    void fileDownloadIsFinished();
}
