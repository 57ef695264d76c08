package com.dravelio.glasses.conn.listener;

/**
 * Follows a firmware update: the package download, then the transfer to the glasses, then its
 * end (completed, aborted, or an error with a code and a description).
 */
public interface CRPOtaListener {
    void onDownloadStarting();

    void onDownloadComplete();

    void onProgressStarting();

    void onProgressChanged(int progress);

    void onCompleted();

    void onAborted();

    void onError(int code, String message);
}
