/*
 * Runs one of two delayed checks for a MediaDownloadSession: mode 0 is the reconnect validation
 * timeout posted 5000 ms after BLE reconnects, and any other mode is the grace check posted 3000
 * ms after fileSync turns false.
 */
package media.download;

import app.log.AppLog;
import app.status.StatusHolder;

import com.dravelio.glasses.conn.protos.RunningStatus;

public final class ReconnectTimeoutTask implements Runnable {
    public final MediaDownloadSession downloader;
    public final int mode;

    public ReconnectTimeoutTask(MediaDownloadSession mediaFileDownloader, int i) {
        this.mode = i;
        this.downloader = mediaFileDownloader;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                MediaDownloadSession mediaFileDownloader = this.downloader;
                // Clearing restoreValidateTask first lets the BLE observer post a new timeout on a
                // later reconnect, even when this run returns early.
                mediaFileDownloader.restoreValidateTask = null;
                if (!mediaFileDownloader.isResultDeadlineArmed()) {
                    return;
                }

                boolean recentActivity;
                synchronized (mediaFileDownloader) {
                    recentActivity = mediaFileDownloader.resultDeadlineArmed && mediaFileDownloader.resultDeadlineExpired;
                }
                // Recent activity or a fresh fileSync true validates the reconnect; otherwise only
                // a log line is written and the deadline stays armed for handleReconnectStatus to
                // decide.
                if (recentActivity) {
                    mediaFileDownloader.onReconnectValidated("timeout_download_activity");
                    return;
                }

                long v;
                synchronized (mediaFileDownloader) {
                    v = mediaFileDownloader.deadlineTimestamp;
                }
                RunningStatus freshStatus = StatusHolder.instance.getStatusIfFresh(v);
                if (freshStatus != null && freshStatus.getFileSync()) {
                    mediaFileDownloader.onReconnectValidated("timeout_fresh_file_sync_true");
                    return;
                }
                AppLog.logDebug("MediaFileDownloader", "event=reconnect_feature_state_timeout,timeoutMs=5000,status=" + freshStatus);
                return;
            default:
                MediaDownloadSession.handleUnexpectedFileSyncClosed(this.downloader);
                return;
        }
    }
}
