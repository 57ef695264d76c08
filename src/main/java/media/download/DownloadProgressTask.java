/*
 * Main-thread runnable that merges one progress callback into the shared session. Stale or already
 * tracked sessions are filtered out first. The counts are clamped so they never go backwards or
 * exceed the known total, then stored under the session lock. The progress is logged only when it
 * moves far enough, and an update event goes out when the current task differs from the merged
 * values.
 */
package media.download;

import app.format.LogFormatter;
import app.reminder.StateNames;

/// 主线程回调调度
/// 已下载数与进度只增不减，进度日志按变化幅度节流
public final class DownloadProgressTask implements Runnable {

    public final MediaFileDownloader downloader;
    public final long sessionId;
    public final int downloaded;
    public final int total;
    public final int progress;

    public DownloadProgressTask(MediaFileDownloader downloader, long sessionId, int downloaded, int total, int progress) {
        this.downloader = downloader;
        this.sessionId = sessionId;
        this.downloaded = downloaded;
        this.total = total;
        this.progress = progress;
    }

    @Override
    public void run() {
        MediaFileDownloader self = downloader;
        long sessionId = this.sessionId;
        int downloaded = this.downloaded;
        int total = this.total;
        int progress = this.progress;
        if (!self.session.acceptSessionEvent("download_progress", sessionId, false)) return;
        if (self.session.isSessionTracked(sessionId)) return;
        // 已下载数取历史最大值，防止回退
        MediaDownloadSession self1 = self.session;
        // Example: a callback done of 3, with the session's done at 5 and the task's at 4, gives
        // 5; the outer max keeps the result non-negative.
        int safeDone = Math.max(0, Math.max(downloaded, Math.max(self1.reportedDone, self1.currentTask.downloaded)));
        // 已知总数时，已下载数不超过总数
        int adjTotal = Math.max(total, self.session.reportedTotal);
        // With a total of 10 and a merged done of 12, done becomes 10; when no total is known (0),
        // no cap applies.
        if (adjTotal > 0) safeDone = Math.min(safeDone, adjTotal);
        int adjProgress = Math.max(progress, self.session.currentTask.progress);

        self.session.touchLastActivity();
        MediaDownloadSession self2 = self.session;
        // Fields are written under the session monitor, which dispatchSuccess also holds while it
        // reads them.
        synchronized (self2) {
            if (adjTotal > 0) self2.reportedTotal = adjTotal;
            if (safeDone > self2.reportedDone) self2.reportedDone = safeDone;
        }
        MediaDownloadSession self3 = self.session;
        // 只在进度前进且变化足够时记录日志
        progressLog:
        {
            synchronized (self3) {
                // lastTotal holds the highest progress seen here; an equal or lower progress skips
                // all logging.
                if (self3.lastTotal >= adjProgress) break progressLog;
                self3.lastTotal = adjProgress;
            }
            MediaDownloadSession self4 = self.session;
            synchronized (self4) {
                boolean moveRate = safeDone != self4.lastRate;
                int prevDone = self4.lastDone;
                // Logs the first time (lastDone below 0), at 100, or on a jump of at least 20
                // points, e.g. 35 after 15; a changed done count also logs.
                boolean bigAdvance = prevDone < 0 || adjProgress >= 100 || (adjProgress - prevDone) >= 20;
                if (!moveRate && !bigAdvance) break progressLog;
                self4.lastRate = safeDone;
                self4.lastDone = adjProgress;
            }
            // Only the log line sits inside this block; the event check below runs whether or not
            // logging was skipped.
            StringBuilder builder = LogFormatter.formatTwoInts(adjTotal, safeDone, "event=download_progress,total=", ",downloaded=",
                    ",progress=").append(adjProgress).append(",speedKb=");
            StateNames.logIntWithBuilder(self.speedKb, "MediaFileDownloader", builder);
        }
        MediaDownloadSession self5 = self.session;
        DownloadStatus cur = self5.currentTask;
        // The event is skipped only when the task is already in state 3 with the same total, done,
        // progress and speed, which avoids duplicate updates.
        if (cur.state != 3 || cur.total != adjTotal || cur.downloaded != safeDone
                || cur.progress != adjProgress || cur.speedKb != self.speedKb) {
            int speedKb = self.speedKb;
            // 事件类型 6：进度/速度更新
            MediaDownloadEvent event = new MediaDownloadEvent(6);
            event.totalCount = adjTotal;
            event.downloadSuccessCount = safeDone;
            event.downloadProgress = adjProgress;
            event.downloadSpeed = speedKb;
            self5.applyTaskEvent(event);
        }
    }

}
