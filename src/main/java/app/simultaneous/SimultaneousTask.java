/*
 * Runs one start or stop step for a SimultaneousFragment, with kind picking the step. Kinds 1 and
 * 3 hand a release to the fragment's task queue and chain through kinds 5 and 4 to kinds 6 and 7,
 * which restart with the last requested mode. Kind 0 carries out the busy-start retry scheduled by
 * FragmentObserver, and kinds outside 0 to 7 resume updates.
 */
package app.simultaneous;

import android.os.SystemClock;

import app.bluetooth.BtConnectionRegistry;
import app.log.AppLog;
import fallback.LutFallbackTask;
import app.task.AiSessionController;
import app.util.AppUtils;

/**
 * Runnable posted by {@link SimultaneousFragment}; the kind selects the action.
 */
public final class SimultaneousTask implements Runnable {
    public final int kind;
    public final SimultaneousFragment fragment;

    public SimultaneousTask(SimultaneousFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                // Retry of a start that the device reported as busy
                if (fragment.isAdded() && fragment.getView() != null && !fragment.inCall && !fragment.isBlocked) {
                    boolean cleanupPending = fragment.deviceCleanupPending;
                    if (!cleanupPending && !fragment.isActive && !fragment.isStopPending) {
                        // While disconnected and an AI session is still releasing, the check is
                        // polled every 200 ms until 5000 ms have passed since startTimeMs, then
                        // abandoned with isUpdateScheduled cleared.
                        if (!BtConnectionRegistry.INSTANCE.isConnected() && AiSessionController.isReleasing()) {
                            if (SystemClock.elapsedRealtime() - fragment.startTimeMs <= 5000L) {
                                AppLog.logMessage("SimultaneousFragment task busy retry waiting, reason=ai_session_releasing");
                                fragment.mainHandler.postDelayed(fragment.updateRunnable, 200L);
                                return;
                            }
                            AppLog.logTrace("SimultaneousFragment task busy retry timeout, reason=ai_session_not_released");
                            fragment.isUpdateScheduled = false;
                            return;
                        }
                        fragment.isUpdateScheduled = false;
                        fragment.requestStart(fragment.lastRequestedStart);
                    } else if (cleanupPending) {
                        AppLog.logMessage("SimultaneousFragment task busy retry waiting, reason=device_cleanup_pending");
                    } else {
                        AppLog.logMessage("SimultaneousFragment task busy retry skipped, reason=translation_state_changed");
                        fragment.isUpdateScheduled = false;
                    }
                }
            }
            case 1 -> {
                LutFallbackTask fallbackTask = new LutFallbackTask(fragment, 6);
                SimultaneousTask onCompleted = new SimultaneousTask(fragment, 5);
                // Once the queue finishes the release, the completion task (kind 5) runs kind 6
                // through AppUtils.runWithFlagSet.
                fragment.taskQueue.scheduleRelease(fallbackTask, onCompleted);
            }
            case 2 -> fragment.stopInterpretation();
            case 3 -> {
                LutFallbackTask fallbackTask = new LutFallbackTask(fragment, 6);
                SimultaneousTask onCompleted = new SimultaneousTask(fragment, 4);
                // Same release as kind 1, but completion goes through kind 4 to kind 7, which
                // behaves exactly like kind 6.
                fragment.taskQueue.scheduleRelease(fallbackTask, onCompleted);
            }
            case 4 -> AppUtils.runWithFlagSet(new SimultaneousTask(fragment, 7));
            case 5 -> AppUtils.runWithFlagSet(new SimultaneousTask(fragment, 6));
            // Resetting callState to 0 re-arms the single busy retry that FragmentObserver kind 3
            // allows only while callState is below 1.
            case 6, 7 -> {
                boolean resume = fragment.lastRequestedStart;
                fragment.callState = 0;
                fragment.requestStart(resume);
            }
            default -> fragment.resumeUpdates();
        }
    }
}
