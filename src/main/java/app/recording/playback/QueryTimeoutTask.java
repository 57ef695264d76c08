/*
 * Ends an in-progress audio-state query that has gone unanswered, and may start bootstrap
 * recovery.
 */
package app.recording.playback;

import app.log.AppLog;
import text.StringUtils;

import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;

public final class QueryTimeoutTask implements Runnable {

    public final RecordListActivity activity; public final long session; public final long query;

    public QueryTimeoutTask(RecordListActivity activity, long session, long query) {
        this.activity = activity; this.session = session; this.query = query;
    }

    @Override public final void run() {
        RecordListActivity a = activity; long s = session; long q = query;
        // Each captured id must still match the activity, so a timer from an older session or
        // query does nothing; for example, query 3 timing out after query 4 started is ignored.
        if (!a.destroyed && a.sessionActive && s == a.sessionId && q == a.queryCounter && a.queryInProgress) {
            a.queryTimeoutTask = null; a.queryInProgress = false;
            AppLog.logWarnDefault(StringUtils.concatLog(s, "BK_RECORD_TIMER event=query_timeout,session=", ",query=").append(q).toString());
            // Recovery is scheduled for the captured session, and only while bootstrap is active.
            if (a.bootstrapActive) a.scheduleBootstrapRecovery(s, "query_timeout");
        }
    }
}
