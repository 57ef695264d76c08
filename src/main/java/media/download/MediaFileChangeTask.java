/*
 * Runs one of five follow-up steps on MediaFileChangeHandler's confirmation state, chosen by mode:
 * lifting suppression, restoring a pending query when BLE is connected, handling a failed
 * download, publishing an empty event, or requesting a query when not suppressed. Modes 0, 1 and
 * the default set queryPending and rely on queryCountIfConfirmed to decide whether a count query
 * is actually sent. The String constructor always selects mode 3.
 */
package media.download;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.log.AppLog;

import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.protos.FileCount;

import media.download.FileTransferOutcome;

public final class MediaFileChangeTask implements Runnable {
    public final MediaFileChangeHandler listener;
    public final int mode;

    public MediaFileChangeTask(MediaFileChangeHandler mediaFileChangeListener, int i) {
        this.mode = i;
        this.listener = mediaFileChangeListener;
    }

    public MediaFileChangeTask(MediaFileChangeHandler mediaFileChangeListener, String str) {
        this.mode = 3;
        this.listener = mediaFileChangeListener;
    }

    public final void run() {
        boolean z = false;
        switch (this.mode) {
            case 0:
                MediaFileChangeHandler mediaFileChangeListener = this.listener;
                FileTransferOutcome outcome = mediaFileChangeListener.confirmationState;
                boolean z2 = outcome.suppressed;
                if (z2) {
                    // Suppression is lifted and a query marked pending together, so the call below
                    // can send it at once; if confirmation was not suppressed, nothing changes.
                    outcome.suppressed = false;
                    outcome.queryPending = true;
                    mediaFileChangeListener.queryCountIfConfirmed();
                    return;
                }
                return;
            case 1:
                MediaFileChangeHandler mediaFileChangeListener2 = this.listener;
                if (BleSessionHolder.manager.isConnected()) {
                    z = true;
                }
                if (!z) {
                    AppLog.logDebug("MediaFileChangeListener", "event=process_restore_query,skipped=ble_disconnected");
                    return;
                }
                mediaFileChangeListener2.deviceAddress = DeviceCache.getPref("device_address");
                FileTransferOutcome outcome2 = mediaFileChangeListener2.confirmationState;
                // Unlike the default mode, this sets queryPending without checking suppressed; if
                // confirmation is suppressed, the call below sends nothing and the flag stays set.
                outcome2.queryPending = true;
                AppLog.logDebug("MediaFileChangeListener", "event=process_restore_query,device=" + mediaFileChangeListener2.deviceAddress);
                mediaFileChangeListener2.queryCountIfConfirmed();
                return;
            case 2:
                MediaFileChangeHandler mediaFileChangeListener3 = this.listener;
                // Reset must run first: it clears suppressed and cancels any delayed reset, and
                // only then do the following lines suppress confirmation with no cooldown, so no
                // count query goes out until suppression is lifted.
                mediaFileChangeListener3.resetConfirmation("download_failed");
                mediaFileChangeListener3.deviceAddress = DeviceCache.getPref("device_address");
                FileTransferOutcome outcome3 = mediaFileChangeListener3.confirmationState;
                outcome3.cooldown.timeMs = 0L;
                outcome3.queryPending = false;
                outcome3.suppressed = true;
                // A NewMediaFileEvent with false and a default FileCount replaces the value in
                // downloadStatus, the same value mode 3 and DownloadSuccessTask publish.
                mediaFileChangeListener3.downloadStatus.setValue(new NewMediaFileEvent(false, new CRPMediaFileInfo(FileCount.getDefaultInstance())));
                return;
            case 3:
                MediaFileChangeHandler mediaFileChangeListener4 = this.listener;
                mediaFileChangeListener4.downloadStatus.setValue(new NewMediaFileEvent(false, new CRPMediaFileInfo(FileCount.getDefaultInstance())));
                return;
            default:
                MediaFileChangeHandler mediaFileChangeListener5 = this.listener;
                FileTransferOutcome outcome4 = mediaFileChangeListener5.confirmationState;
                boolean z3 = outcome4.suppressed;
                if (!z3) {
                    mediaFileChangeListener5.deviceAddress = DeviceCache.getPref("device_address");
                    outcome4.queryPending = true;
                    mediaFileChangeListener5.queryCountIfConfirmed();
                    return;
                }
                return;
        }
    }
}
