/*
 * Runnable that writes one debug log line for its session id when the enabled flag is true, and
 * does nothing otherwise.
 */
package media.download;

import app.log.AppLog;

public final class BatchNormalizeLogTask implements Runnable {
    public final boolean enabled;
    public final long sessionId;

    public BatchNormalizeLogTask(long j, boolean z) {
        this.enabled = z;
        this.sessionId = j;
    }

    public final void run() {
        if (this.enabled) {
            AppLog.logDebug("MediaFileDownloader", "event=failed_batch_normalize_skipped,reason=bk_avi_task,sessionId=" + this.sessionId);
        }
    }
}
