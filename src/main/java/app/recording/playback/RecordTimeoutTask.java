/*
 * Delayed steps of the start and stop handshakes with the device. Each case first checks that its
 * captured number still matches the activity's current stop counter or request, so a superseded
 * timer does nothing. Type 0 opens the stop confirmation and queries the device; the reply reaches
 * AudioStateResultTask type 0 through AudioStateForwarder.
 */
package app.recording.playback;

import app.bluetooth.BtConnectionRegistry;
import app.log.AppLog;

import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;

// type: 0 = begin stop confirmation query, 1 = start confirmation timeout,
// 2 = stop query timeout, anything else = start query timeout.
public final class RecordTimeoutTask implements Runnable {

    public final int type; public final RecordListActivity activity; public final long confirmation;

    public RecordTimeoutTask(RecordListActivity activity, long confirmation, int type) {
        this.type = type; this.activity = activity; this.confirmation = confirmation;
    }

    @Override public final void run() {
        switch (type) {
            case 0: { RecordListActivity a = activity; long c = confirmation;
                if (!a.destroyed && a.stopPending && c == a.stopCounter) {
                    // The type-2 timeout is armed before the query is sent, so a query that never
                    // answers still ends after 8000 ms.
                    a.stopConfirmTask = null; a.stopConfirmPending = true;
                    RecordTimeoutTask timeoutTask = a.stopTimeoutTask = new RecordTimeoutTask(a, c, 2);
                    a.mainHandler.postDelayed(timeoutTask, 8000L);
                    AppLog.logMessage("BK_RECORD_TIMER event=stop_query_started,confirmation=" + c);
                    BtConnectionRegistry.manager.queryAudioState(new AudioStateForwarder(a, c, 0)); } }
                return;
            case 1: { RecordListActivity a = activity; long r = confirmation;
                if (a.isCurrentRequest(r)) { a.startTimeoutTask = null;
                    AppLog.logWarnDefault("RECORD_SESSION event=start_confirmation_timeout,requestId=" + r);
                    // No start confirmation arrived in time, so the device state is queried for
                    // this request instead.
                    a.queryStartState(r, true); } }
                return;
            case 2: { RecordListActivity a = activity; long c = confirmation;
                if (!a.destroyed && a.stopPending && a.stopConfirmPending && c == a.stopCounter) {
                    // With no answer in time, the stop is treated as not done and the state goes
                    // back to RECORDING.
                    a.cancelStopConfirmation("query_timeout"); a.transitionState(RecordState.RECORDING, "stop_query_timeout");
                    AppLog.logWarnDefault("BK_RECORD_TIMER event=stop_query_timeout,confirmation=" + c + ",keepRecordingState=" + a.sessionActive); } }
                return;
            default: { RecordListActivity a = activity; long r = confirmation;
                // Clearing startQueryPending here means a late query result for this request is
                // handled as stale by AudioStateResultTask.
                if (a.isCurrentRequest(r) && a.startQueryPending) { a.startQueryPending = false; a.startQueryTask = null;
                    AppLog.logWarnDefault("RECORD_SESSION event=start_query_timeout,requestId=" + r);
                    a.handleStartFailed(a.startRetryCount, r); } }
                return;
        }
    }
}
