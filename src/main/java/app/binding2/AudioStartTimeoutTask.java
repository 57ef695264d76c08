/*
 * Handles the three audio-runtime timeouts, chosen by mode: 0 moves a session still STARTING to
 * START_CONFIRMING and runs the confirmation query, 1 moves a session still STOPPING to IDLE, and
 * any other mode reports a query timeout. Modes 0 and 1 first check state and session id under the
 * runtime lock, so a timeout that outlived its session or state does nothing. Mode 0 schedules a
 * mode-2 task, which chains the query timeout after the start timeout.
 */
package app.binding2;

import androidx.annotation.NonNull;

import app.avi.util.CommonHelpers;
import app.enhance.StateNames;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Timeout work for the BK audio runtime state.
 *
 * <p>{@code mode} selects the slot: start timeout, STOPPING-to-IDLE guard timeout,
 * or start-confirmation query timeout.</p>
 */
public final class AudioStartTimeoutTask implements Runnable {

    public final BkDeviceStateManager runtime;
    public final long session;
    public final int mode;

    public AudioStartTimeoutTask(@NonNull BkDeviceStateManager dispatcher, long sessionId, int mode) {
        this.runtime = dispatcher;
        session = sessionId;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                Runnable query;
                synchronized (runtime.lock) {
                    // State 2 is the STARTING state the log names. For example, if session 7's
                    // timeout fires after session 8 began, audioSessionId is 8 and the task only
                    // logs.
                    if (runtime.state != 2 || runtime.audioSessionId != session) {
                        CommonHelpers.logInfo("bk audio runtime state: source=START_TIMEOUT_IGNORED, state="
                                + StateNames.getRecordingStateName(runtime.state)
                                + ", session=" + session + ", currentSession=" + runtime.audioSessionId);
                        return;
                    }
                    // Cleared first so that timeoutHandle only ever points at the query timeout
                    // scheduled just below.
                    runtime.timeoutHandle = null;
                    runtime.state = 3;
                    // The query is read under the lock but run after the lock is released, so its
                    // work and any failure handling happen outside the lock.
                    query = runtime.mediaFileCallback;
                    // The confirmation query gets its own timeout window.
                    AudioStartTimeoutTask queryTimeout = new AudioStartTimeoutTask(runtime, session, 2);
                    ScheduledFuture<?> future = BkDeviceStateManager.scheduler.schedule(
                            queryTimeout, 8000L, TimeUnit.MILLISECONDS);
                    runtime.timeoutHandle = new OpusDecoderHolder(future);
                }
                CommonHelpers.logDebug(
                        "bk audio runtime state: source=START_TIMEOUT_QUERY, state=STARTING->START_CONFIRMING, session="
                                + session);
                // A missing query and a query that throws both end in onStartConfirmationFailed,
                // with reason strings that tell them apart.
                if (query == null) {
                    runtime.onStartConfirmationFailed(session, "QUERY_UNAVAILABLE");
                } else {
                    try {
                        query.run();
                    } catch (RuntimeException e) {
                        CommonHelpers.logError("bk audio start confirmation query failed: " + e.getMessage());
                        runtime.onStartConfirmationFailed(session, "QUERY_FAILED");
                    }
                }
                break;
            }
            case 1:
                synchronized (runtime.lock) {
                    // Only a session still in STOPPING (state 5) with the same id falls back to
                    // IDLE (state 1); otherwise the task returns without logging.
                    if (runtime.state != 5 || runtime.audioSessionId != session) {
                        return;
                    }
                    runtime.timeoutHandle = null;
                    runtime.state = 1;
                }
                CommonHelpers.logInfo(
                        "bk audio runtime state: source=STOP_GUARD_TIMEOUT, state=STOPPING->IDLE, session=" + session);
                break;
            default:
                // Mode 2, and any unknown mode, goes straight to onStartConfirmationFailed without
                // checking state under the lock.
                runtime.onStartConfirmationFailed(session, "QUERY_TIMEOUT");
                break;
        }
    }
}
