/*
 * Receives new-media-file notifications from the glasses connection and decides whether a media
 * file count query is sent. It shares confirmationState, deviceAddress, eventSequence and
 * pendingReset with the task classes that read and write them; resetConfirmation clears that state
 * and bumps eventSequence, and queryCountIfConfirmed sends the query only when BLE is connected,
 * confirmation is not suppressed and a query is pending.
 */
package media.download;

import android.os.Handler;
import android.os.Looper;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.BtConnectionRegistry;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.reminder.DispatchTask;

import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.listener.CRPMediaFileChangeListener;
import com.dravelio.glasses.conn.protos.FileCount;

import media.download.FileTransferOutcome;

/**
 * 对FileCount（文件发现）事件的回调监听
 */
public final class MediaFileChangeHandler implements CRPMediaFileChangeListener {
    public final FileTransferOutcome confirmationState = new FileTransferOutcome(1);
    public String deviceAddress = "";
    public volatile long eventSequence;
    public final VersionedLiveData downloadStatus = new VersionedLiveData(new NewMediaFileEvent(false, new CRPMediaFileInfo(FileCount.getDefaultInstance())));
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DispatchTask pendingReset;

    public final void scheduleReset(String str) {
        runOnMainThread(new MediaFileResetTask(this, str, 0));
    }

    public final void runOnMainThread(Runnable runnable) {
        // On the main looper the task runs synchronously before this returns; from any other
        // thread it is queued on the main handler and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            this.handler.post(runnable);
        }
    }

    public final void queryCountIfConfirmed() {
        boolean connected = BleSessionHolder.manager.isConnected();
        FileTransferOutcome outcome = this.confirmationState;
        if (connected) {
            boolean z = outcome.suppressed;
            if (!z && outcome.queryPending) {
                // The pending flag is cleared before the address check, so a stale request is
                // dropped rather than retried; if the cached device address no longer matches the
                // one recorded when the query was requested, the state is reset instead of
                // querying.
                outcome.queryPending = false;
                if (!this.deviceAddress.equals(DeviceCache.getPref("device_address"))) {
                    resetConfirmation("stale_confirmation");
                    return;
                }
                boolean p = BtConnectionRegistry.manager.queryMediaFileCount();
                AppLog.logDebug("MediaFileChangeListener", "event=result_count_query,sent=" + p);
            }
        }
    }

    public final void resetConfirmation(String str) {
        // Bumping eventSequence changes the value that later tasks capture, such as the one built
        // in onNewMediaFileChanged; removing pendingReset stops a delayed task posted before this
        // reset.
        this.eventSequence++;
        FileTransferOutcome outcome = this.confirmationState;
        outcome.cooldown.timeMs = 0L;
        outcome.suppressed = false;
        outcome.queryPending = false;
        DispatchTask task = this.pendingReset;
        if (task != null) {
            this.handler.removeCallbacks(task);
        }
        this.pendingReset = null;
        AppLog.logDebug("MediaFileChangeListener", "event=count_confirmation_reset,reason=".concat(String.valueOf(str)));
    }

    @Override
    public final void onNewMediaFileChanged(CRPMediaFileInfo cRPMediaFileInfo) {
        String pref = DeviceCache.getPref("device_address");
        long j = this.eventSequence;
        runOnMainThread(new auth.DispatchTask(2, j, this, cRPMediaFileInfo, pref));
    }
}
