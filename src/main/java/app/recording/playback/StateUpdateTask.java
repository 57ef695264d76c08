package app.recording.playback;

import app.log.AppLog;

import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;

/**
 * Runs on the UI thread with the device's reply to a recording duration query. Only the reply to
 * the current session's outstanding query counts: it ends the query and its timeout, and while the
 * device records, its duration moves the timer forward and ends the bootstrap retries; otherwise
 * the bootstrap tries again, as the query timeout does.
 */
public final class StateUpdateTask implements Runnable {

    public final RecordListActivity activity;
    public final long session;
    public final long query;
    public final CRPAudioStateInfo info;

    public StateUpdateTask(RecordListActivity activity, long session, long query, CRPAudioStateInfo info) {
        this.activity = activity; this.session = session; this.query = query; this.info = info;
    }

    @Override public final void run() {
        RecordListActivity a = activity; long s = session; long q = query;
        if (a.destroyed || !a.sessionActive || s != a.sessionId || q != a.queryCounter || !a.queryInProgress) {
            AppLog.logMessage("BK_RECORD_TIMER event=query_result_stale,session=" + s + ",query=" + q);
            return;
        }
        if (a.queryTimeoutTask != null) {
            a.mainHandler.removeCallbacks(a.queryTimeoutTask);
            a.queryTimeoutTask = null;
        }
        a.queryInProgress = false;
        AppLog.logMessage("BK_RECORD_TIMER event=query_result,session=" + s + ",query=" + q
                + ",recording=" + info.isRecording() + ",duration=" + info.getDuration());
        if (info.isRecording()) {
            a.cancelBootstrap("query_result");
            a.syncDeviceDuration(info.getDuration());
        } else if (a.bootstrapActive) {
            a.scheduleBootstrapRecovery(s, "query_not_recording");
        }
    }
}
