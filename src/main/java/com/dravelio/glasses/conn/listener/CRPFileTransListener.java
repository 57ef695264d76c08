package com.dravelio.glasses.conn.listener;

/**
 * Follows a file sent to the glasses: its start, the progress in percent, then its end (completed,
 * or an error with a code: 2 timed out, 3 refused by the glasses, 4 the file could not be read).
 */
public interface CRPFileTransListener {
    void onStarting();

    void onProgressChanged(int progress);

    void onCompleted();

    void onError(int code);
}
