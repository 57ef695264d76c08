/*
 * A scan listener that acts only once. When a listing arrives, it unregisters itself from the
 * scanner under its folder key, ignores the listed items and posts an ExecutorTask to the main
 * thread.
 */
package com.dravelio.glasses.home.media;

import android.os.Handler;
import android.os.Looper;

import gallalin.ExecutorTask;
import app.keepalive.AppUtils;

import java.util.List;

public final class MediaRefreshListener implements MediaScanListener {

    public final String folder;
    public final LocalMediaScanController scanner;

    public MediaRefreshListener(LocalMediaScanController scanner, String folder) {
        this.scanner = scanner;
        this.folder = folder;
    }

    /**
     * Formatting is delegated unchanged to AppUtils.formatTime.
     */
    @Override
    public final String formatTimestamp(long epochMillis) {
        return AppUtils.formatTime(epochMillis);
    }

    @Override
    public final void onMediaListed(List mediaItems) {
        scanner.removeListener(folder);
        new Handler(Looper.getMainLooper()).post(new ExecutorTask(5));
    }
}
