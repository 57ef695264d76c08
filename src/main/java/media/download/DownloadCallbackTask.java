/*
 * Main-thread runnable that carries one callback value for a session id and applies it according
 * to kind. Kind 0 passes a file count to the session's progress handler. Kind 1 turns a byte speed
 * into KB and may emit an update event. Any other kind treats owner as a callback wrapper whose
 * target is the recording list screen.
 */
package media.download;

import app.elvevo.CommandCallback2;
import app.log.AppLog;

import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;

/// 主线程回调调度
/// kind 0：文件数更新；kind 1：下载速度；其余：录音开始失败回调
public final class DownloadCallbackTask implements Runnable {

    /**
     * Selects the branch in run and decides how owner is cast, so a mismatched owner type fails
     * with ClassCastException.
     */
    public final int kind;

    public final Object owner;
    public final long sessionId;
    public final int value;

    public DownloadCallbackTask(Object owner, long sessionId, int value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.sessionId = sessionId;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                MediaFileDownloader dlOwner = (MediaFileDownloader) owner;
                MediaDownloadSession dlSession = dlOwner.session;
                // The total is read from the session's last reported total when the task runs, not
                // when it was posted, and the speed is the downloader's latest KB value.
                MediaDownloadSession.onDownloadProgress(dlSession, sessionId, dlSession.reportedTotal, value, dlOwner.speedKb);
                break;
            case 1:
                MediaFileDownloader owner2 = (MediaFileDownloader) this.owner;
                MediaDownloadSession session = owner2.session;
                // Events the session no longer accepts, or ones for a session it already tracks,
                // are dropped before the speed field changes.
                if (!session.acceptSessionEvent("download_speed", sessionId, false)) return;
                if (session.isSessionTracked(sessionId)) return;
                // Integer division truncates: 1536 bytes/s gives 1, and anything under 1024 gives
                // 0.
                owner2.speedKb = value / 1024;
                // A zero or negative speed is still stored, but it neither refreshes activity nor
                // emits an event.
                if (value > 0) {
                    session.touchLastActivity();
                    DownloadStatus task = session.currentTask;
                    // A speed update is sent only while the current task is in state 4; the counts
                    // are copied from the task, so only the speed changes.
                    if (task.state == 4) {
                        int speedKb = owner2.speedKb;
                        // 事件类型 6：进度/速度更新
                        MediaDownloadEvent event = new MediaDownloadEvent(6);
                        event.totalCount = task.total;
                        event.downloadSuccessCount = task.downloaded;
                        event.downloadProgress = task.progress;
                        event.downloadSpeed = speedKb;
                        session.applyTaskEvent(event);
                    }
                }
                break;
            default:
                // Expects owner to be a CommandCallback2 whose target is a RecordListActivity.
                RecordListActivity callbackOwner = (RecordListActivity) ((CommandCallback2) owner).target;
                // A reply to an older request is only logged and leaves the retry state alone.
                if (!callbackOwner.isCurrentRequest(sessionId)) {
                    callbackOwner.logStaleStartCallback(sessionId, "failure_" + value);
                    return;
                }
                // The failure code is stored as the retry count before the start state is queried
                // again.
                callbackOwner.startRetryCount = value;
                AppLog.logTrace("RECORD_SESSION event=start_ack_failure,requestId=" + sessionId + ",code=" + value);
                callbackOwner.queryStartState(sessionId, true);
                break;
        }
    }
}
