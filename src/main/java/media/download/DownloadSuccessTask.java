/*
 * Runs one of three deferred actions chosen by mode: finishing a successful download on
 * MediaFileChangeHandler, or forwarding the two flags to a DownloadEvent or a StateListener held
 * in a CallbackHolder. The two booleans mean different things per mode; in mode 0, connected
 * decides whether a cooldown is set and scheduleTimeout decides whether a delayed reset is posted.
 */
package media.download;

import android.os.SystemClock;

import app.binding.DeviceCache;
import app.reminder.DispatchTask;

import callbacks.CallbackHolder;

import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.protos.FileCount;

import events.DownloadEvent;
import listeners.StateListener;
import timing.Deadline;
import media.download.FileTransferOutcome;

public final class DownloadSuccessTask implements Runnable {
    public final boolean connected;
    public final int mode;
    public final boolean scheduleTimeout;
    public final Object target;

    public DownloadSuccessTask(int mode, Object obj, boolean z, boolean z2) {
        this.mode = mode;
        this.target = obj;
        this.connected = z;
        this.scheduleTimeout = z2;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                MediaFileChangeHandler mediaFileChangeListener = (MediaFileChangeHandler) this.target;
                boolean z = this.connected;
                boolean z2 = this.scheduleTimeout;
                // Reset must come first because resetConfirmation clears suppressed and the
                // cooldown; the lines after it then set suppressed and maybe a cooldown, which a
                // later reset would undo.
                mediaFileChangeListener.resetConfirmation("download_success");
                mediaFileChangeListener.deviceAddress = DeviceCache.getPref("device_address");
                FileTransferOutcome outcome = mediaFileChangeListener.confirmationState;
                long v = SystemClock.elapsedRealtime();
                Deadline deadline = outcome.cooldown;
                deadline.timeMs = 0L;
                outcome.queryPending = false;
                outcome.suppressed = true;
                // When z is false the cooldown ends 30 seconds from now, e.g. elapsedRealtime
                // 100000 gives timeMs 130000; otherwise timeMs stays 0.
                if (!z) {
                    deadline.timeMs = 30000 + v;
                }
                mediaFileChangeListener.downloadStatus.setValue(new NewMediaFileEvent(false, new CRPMediaFileInfo(FileCount.getDefaultInstance())));
                if (!z2) {
                    // The task captures eventSequence as it stands after the reset, and its handle
                    // goes into pendingReset so a later resetConfirmation can remove it before its
                    // 6000 ms delay runs out.
                    long j = mediaFileChangeListener.eventSequence;
                    DispatchTask dispatchTask = new DispatchTask(mediaFileChangeListener, j, 5);
                    mediaFileChangeListener.pendingReset = dispatchTask;
                    mediaFileChangeListener.handler.postDelayed(dispatchTask, 6000);
                    return;
                }
                return;
            case 1:
                DownloadEvent.dispatch((DownloadEvent) ((CallbackHolder) this.target).target, this.connected, this.scheduleTimeout);
                return;
            default:
                ((StateListener) ((CallbackHolder) this.target).target).onStateChanged(this.connected, this.scheduleTimeout);
                return;
        }
    }
}
