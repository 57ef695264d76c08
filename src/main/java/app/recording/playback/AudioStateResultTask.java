/*
 * Applies an audio-state query result on the UI thread. Type 0 settles a pending stop
 * confirmation: it either confirms the stop or, when the device still records, reconciles the
 * local timer with the device duration and returns to RECORDING. Any other type completes the
 * start query by cancelling its timeout, then marks recording started or reports a failed start.
 * Both paths first compare the captured number with the activity's current counter, so results
 * from superseded requests are only logged.
 */
package app.recording.playback;

import app.format.LogFormatter;
import timer.DurationTicker;
import app.bluetooth.BtConnectionRegistry;
import app.log.AppLog;

import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;

public final class AudioStateResultTask implements Runnable {

    public final int type;
    public final RecordListActivity activity;
    public final long confirmation;
    public final CRPAudioStateInfo info;

    public AudioStateResultTask(RecordListActivity activity, long confirmation, CRPAudioStateInfo info, int type) {
        this.type = type; this.activity = activity; this.confirmation = confirmation; this.info = info;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                RecordListActivity a = activity;
                long c = confirmation;
                CRPAudioStateInfo info = this.info;
                boolean isRecording = info.isRecording();
                int deviceSeconds = info.getDuration();
                // All four checks must hold; a result whose confirmation differs from stopCounter
                // belongs to an older stop and falls through to the stale log.
                if (!a.destroyed && a.stopPending && a.stopConfirmPending && c == a.stopCounter) {
                    a.cancelStopConfirmation("query_result");
                    if (isRecording) {
                        // The device still reports recording, so the stop did not take effect.
                        DurationTicker ticker = a.durationTicker;
                        // Whole seconds from the local ticker; for example, 65400 ms gives 65.
                        int localSeconds = (int) (ticker.elapsedMillis / 1000L);
                        // With no active session, a new session id is started and the device time,
                        // clamped at 0, is used.
                        if (!a.sessionActive) {
                            a.sessionActive = true;
                            a.sessionId++;
                            a.applyRecordedSeconds(Math.max(0, deviceSeconds));
                        } else if (!ticker.isRunning) {
                            a.applyRecordedSeconds(Math.max(localSeconds, deviceSeconds));
                        } else if (deviceSeconds > localSeconds) {
                            ticker.setSeconds(deviceSeconds);
                            RecordListActivity.saveDurationSnapshot(deviceSeconds);
                        }
                        a.transitionState(RecordState.RECORDING, "stop_not_effective");
                        AppLog.logWarnDefault("BK_RECORD_TIMER"
                                + " event=stop_not_effective"
                                + ",session=" + a.sessionId
                                + ",localSeconds=" + localSeconds
                                + ",deviceSeconds=" + deviceSeconds);
                    } else {
                        // The device is idle, so the stop is confirmed; the Bluetooth disconnect
                        // flag is cleared before the session stops.
                        a.bleDisconnected = false;
                        a.stopSession("stop_confirmed");
                        LogFormatter.logEvent("RecordMediaRefresh event=query_media_after_stop_confirmation,sent=", BtConnectionRegistry.manager.pendingCount());
                    }
                } else {
                    AppLog.logMessage("BK_RECORD_TIMER"
                            + " event=stop_query_stale"
                            + ",confirmation=" + c
                            + ",currentConfirmation=" + a.stopCounter);
                }
                return;
            }
            default: {
                RecordListActivity a = activity;
                long r = confirmation;
                // Only the current request with a start query still outstanding is handled;
                // anything else goes to logStaleStartCallback.
                if (a.isCurrentRequest(r) && a.startQueryPending) {
                    a.startQueryPending = false;
                    // Clearing the flag and removing the queued timeout from mainHandler makes
                    // this result alone settle the start query.
                    RecordTimeoutTask pendingTimeout = a.startQueryTask;
                    if (pendingTimeout != null) {
                        a.mainHandler.removeCallbacks(pendingTimeout);
                        a.startQueryTask = null;
                    }
                    CRPAudioStateInfo info = this.info;
                    // A null reply fails the start only when finishIfIdle is set; otherwise
                    // nothing more happens.
                    if (info == null) {
                        AppLog.logWarnDefault("RECORD_SESSION event=start_query_empty,requestId=" + r);
                        if (a.finishIfIdle) {
                            a.handleStartFailed(a.startRetryCount, r);
                        }
                    } else {
                        AppLog.logMessage("RECORD_SESSION event=start_query_result"
                                + ",requestId=" + r
                                + ",recording=" + info.isRecording()
                                + ",duration=" + info.getDuration());
                        if (info.isRecording()) {
                            a.markRecordingStarted("start_query");
                            // With a BK connection, the device duration, clamped at 0, replaces
                            // the local one; otherwise it goes through syncDeviceDuration.
                            if (BtConnectionRegistry.manager.isBkConnected()) {
                                a.applyRecordedSeconds(Math.max(0, info.getDuration()));
                            } else {
                                a.syncDeviceDuration(info.getDuration());
                            }
                        } else if (a.finishIfIdle) {
                            a.handleStartFailed(a.startRetryCount, r);
                        }
                    }
                } else {
                    a.logStaleStartCallback(r, "query_result");
                }
                return;
            }
        }
    }
}
