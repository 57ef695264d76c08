/*
 * Runnable that resets the confirmation state of a MediaFileChangeHandler for a logged reason.
 * Mode 0, used by scheduleReset, does only the reset and skips it for "device_disconnect". Any
 * other mode also publishes an empty event and queues a new count query.
 */
package media.download;

import app.binding.DeviceCache;

import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.protos.FileCount;

public final class MediaFileResetTask implements Runnable {
    public final MediaFileChangeHandler listener;
    public final int mode;
    public final String reason;

    public MediaFileResetTask(MediaFileChangeHandler mediaFileChangeListener, String str, int i) {
        this.mode = i;
        this.listener = mediaFileChangeListener;
        this.reason = str;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                MediaFileChangeHandler mediaFileChangeListener = this.listener;
                String str = this.reason;
                // A device disconnect does not reset the confirmation through this mode.
                if (!"device_disconnect".equals(str)) {
                    mediaFileChangeListener.resetConfirmation(str);
                    return;
                }
                return;
            default:
                String str2 = this.reason;
                MediaFileChangeHandler mediaFileChangeListener2 = this.listener;
                mediaFileChangeListener2.resetConfirmation(str2);
                mediaFileChangeListener2.downloadStatus.setValue(new NewMediaFileEvent(false, new CRPMediaFileInfo(FileCount.getDefaultInstance())));
                // The address is refreshed before setting pending so that the address check in
                // queryCountIfConfirmed passes for the current device.
                mediaFileChangeListener2.deviceAddress = DeviceCache.getPref("device_address");
                mediaFileChangeListener2.confirmationState.queryPending = true;
                mediaFileChangeListener2.queryCountIfConfirmed();
                return;
        }
    }
}
