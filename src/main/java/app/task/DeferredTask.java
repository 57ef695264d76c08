/*
 * Runs a cleanup action for an AiSessionReleaseGate and logs its start, any failure and the
 * elapsed time. Afterwards it clears the gate's primary AtomicBoolean, whether or not the action
 * threw.
 */
package app.task;

import java.util.concurrent.atomic.AtomicBoolean;

import app.avi.util.CommonHelpers;

/**
 * The ASR error cleanup that AiSessionReleaseGate runs on its executor; value is the logged epoch.
 * The library jobs R8 merged in here stand in DeferredTaskLibraryInternals.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final long value;
    public final Object action;

    public DeferredTask(AiSessionReleaseGate guard, long durationMs, Runnable action) {
        kind = 0;
        this.target = guard;
        this.value = durationMs;
        this.action = action;
    }

    @Override
    public final void run() {
        // Only kind 0 has a branch, and the constructor always sets 0, so any other kind would
        // make run return without doing anything.
        switch (kind) {
            case 0:
                AiSessionReleaseGate guard = (AiSessionReleaseGate) target;
                long start = System.currentTimeMillis();
                long j = value;
                CommonHelpers.logDebug("ASR error cleanup started: epoch=" + j);
                // A throwing action is caught and only its class name is logged. The finally block
                // still resets the flag before the finish line is logged.
                try {
                    ((Runnable) action).run();
                } catch (Throwable th) {
                    CommonHelpers.logError("ASR error cleanup failed: ".concat(th.getClass().getSimpleName()));
                } finally {
                    ((AtomicBoolean) guard.primary).set(false);
                    CommonHelpers.logDebug("ASR error cleanup finished: epoch=" + j + ", elapsedMs=" + (System.currentTimeMillis() - start));
                }
                return;
        }
    }
}
