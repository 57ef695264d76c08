/*
 * Receives LocalMediaScanTask's outcome on the main scheduler: kind 0 takes the ScanResult, and
 * any other kind takes the thrown error. Both paths end in finishScan, the error path with null,
 * so scanning is cleared even when the scan fails.
 */
package com.dravelio.glasses.home.media;

import io.reactivex.rxjava3.functions.Consumer;
import app.log.AppLog;

public final class ScanCompletionConsumer implements Consumer {
    public final int kind;
    public final LocalMediaScanController controller;

    public ScanCompletionConsumer(LocalMediaScanController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 0 -> {
                ScanResult result = (ScanResult) value;
                LocalMediaScanController owner = controller;
                // The count is the number of per-listener lists the task prepared, not the number
                // of listeners finishScan will notify.
                AppLog.logDebug("LocalMediaScanController", "scan finished: consumers=" + (result == null ? 0 : result.listenerResults.size()));
                owner.finishScan(result);
            }
            default -> {
                Throwable throwable = (Throwable) value;
                LocalMediaScanController owner = controller;
                AppLog.logError("LocalMediaScanController", "scan failed:" + throwable.getMessage());
                owner.finishScan(null);
            }
        }
    }
}
