/*
 * Main-thread handlers for download start, the success signal, and the delayed success fallback.
 * Every path first passes the session's acceptSessionEvent gate under its own event name. Kind 0
 * either defers to post-processing or arms delayedFinish, and kind 1 is that delayedFinish task.
 * Kind 1 either completes through finishDownload with the surviving files or finishes the session
 * without paths. Start resets the session's progress bookkeeping that DownloadProgressTask relies
 * on.
 */
package media.download;

import app.log.AppLog;
import app.format.LogFormatter;

import java.io.File;
import java.util.List;

/// 主线程回调调度
/// kind 0：下载成功回调；kind 1：延迟兜底完成；其余：下载开始回调
public final class DownloadDispatchTask implements Runnable {

    public final int kind;

    public final MediaFileDownloader owner;
    public final long sessionId;

    public DownloadDispatchTask(MediaFileDownloader owner, long sessionId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (!owner.session.acceptSessionEvent("download_success", sessionId, true)) return;

                // A failure already recorded by onFail wins, so a late success is dropped.
                if (owner.failed.get()) {
                    AppLog.logDebug("MediaFileDownloader", "event=download_success_ignored,reason=terminal_failure,sessionId=" + sessionId);
                    return;
                }
                owner.session.touchLastActivity();
                LogFormatter.appendAndLog("MediaFileDownloader", (new StringBuilder("event=terminal_handle,type=DOWNLOAD_SUCCESS,sessionId=")).append(sessionId).append(",filesReady="), owner.filesReady);
                if (owner.session.isSessionTracked(sessionId)) {
                    // 媒体后处理中，结果由后处理流程上报
                    AppLog.logDebug("MediaFileDownloader", "event=download_success_deferred,reason=media_post_processing,sessionId=" + sessionId);
                    return;
                }
                // When filesReady is already true, this path stops here and schedules nothing.
                if (!owner.filesReady) {
                    // 文件尚未就绪时，延迟 1 秒执行兜底完成
                    owner.session.mainHandler.removeCallbacks(owner.delayedFinish);
                    owner.session.mainHandler.postDelayed(owner.delayedFinish, 1000L);
                }
                break;
            case 1:

                if (!owner.session.acceptSessionEvent("download_success_finalize", sessionId, true) || owner.failed.get())
                    return;

                if (owner.filesReady) {
                    AppLog.logDebug("MediaFileDownloader", "event=download_success_finalize_ignored,reason=files_ready");
                    return;
                }
                AppLog.logDebug("MediaFileDownloader", "event=download_success_finalize,fallback=true,sessionId=" + sessionId);
                // 兜底：读取已下载文件的快照
                List<String> safeList = owner.snapshotFiles();
                // The folder comes from the first file's parent, and a path with no parent yields
                // an empty folder string.
                if (!safeList.isEmpty()) {
                    File parent = new File(safeList.get(0)).getParentFile();
                    String safeDir = parent == null ? "" : parent.getAbsolutePath();
                    owner.finishDownload(safeDir, "download_success_fallback", safeList);
                } else if (owner.session.isConflictStopActive()) {
                    // 冲突停止时只上报一次任务冲突
                    if (owner.finishHandled.compareAndSet(false, true)) {
                        owner.reportCalroNex("download_success_fallback");
                    }
                } else {
                    // This uses the same order as finishDownload's non-conflict tail, but with no
                    // file paths attached.
                    owner.dispatchSuccess("download_success_fallback");
                    owner.session.finishSession("download_success");
                    owner.session.cleanupFileSyncSession();
                    owner.scheduleCleanup("download_success_fallback");
                }
                break;
            default:
                if (!owner.session.acceptSessionEvent("download_start", sessionId, false)) return;
                if (owner.session.isSessionTracked(sessionId)) return;
                // finishing and the counters below are shared with other threads that lock the
                // session.
                synchronized (owner.session) {
                    owner.session.finishing = true;
                }
                // Cancels any result deadline left by an earlier dispatchSuccess.
                owner.session.cancelResultDeadline("download_start");
                MediaFileChangeDefaults.DEFAULT_LISTENER.scheduleReset("download_start");
                owner.speedKb = 0;
                synchronized (owner.session) {
                    // The -1 values make the first progress update pass DownloadProgressTask's log
                    // throttle: any progress of 0 or more exceeds lastTotal, and a negative
                    // lastDone counts as a big advance.
                    owner.session.lastTotal = -1;
                    owner.session.lastDone = -1;
                    owner.session.lastRate = -1;
                    // Zeroing these lets the max-based counters in DownloadProgressTask start over
                    // for the new download.
                    owner.session.reportedTotal = 0;
                    owner.session.reportedDone = 0;
                }
                owner.session.touchLastActivity();
                // 事件类型 5：下载开始
                owner.session.applyTaskEvent(new MediaDownloadEvent(5));
                break;
        }
    }
}
