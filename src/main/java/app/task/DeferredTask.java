package app.task;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import analytics.MeasurementConnection;
import analytics.MeasurementService;
import analytics.ScreenState;
import analytics.ScreenTracker;
import app.avi.util.CommonHelpers;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import clock.TimeSource;
import events.EventHost;
import worker.CancelToken;

/**
 * Combines four jobs in one Runnable, chosen by the constructor used. value means a logged epoch,
 * a deadline in millis, or a timestamp, depending on kind.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final long value;
    public final Object action;

    public DeferredTask(ScreenTracker analytics, ScreenState d0, long n) {
        kind = 2;
        this.action = d0;
        this.value = n;
        Objects.requireNonNull(analytics);
        this.target = analytics;
    }

    public DeferredTask(Runnable action, CancelToken cancelToken, long deadline) {
        kind = 1;
        this.action = action;
        this.target = cancelToken;
        this.value = deadline;
    }

    public DeferredTask(AsrCleanupGuard guard, long durationMs, Runnable action) {
        kind = 0;
        this.target = guard;
        this.value = durationMs;
        this.action = action;
    }

    public DeferredTask(EventHost conductor, String name, long time) {
        kind = 3;
        this.target = conductor;
        this.action = name;
        this.value = time;
    }

    @Override
    public final void run() {
        switch (kind) {
            // A Throwable from the cleanup is logged, not propagated. The guard flag is cleared in
            // finally, so a failure never leaves it set.
            case 0:
                AsrCleanupGuard guard = (AsrCleanupGuard) target;
                long start = System.currentTimeMillis();
                long j = value;
                CommonHelpers.logDebug("ASR error cleanup started: epoch=" + j);
                try {
                    ((Runnable) action).run();
                } catch (Throwable th) {
                    CommonHelpers.logError("ASR error cleanup failed: ".concat(th.getClass().getSimpleName()));
                } finally {
                    ((AtomicBoolean) guard.primary).set(false);
                    CommonHelpers.logDebug("ASR error cleanup finished: epoch=" + j + ", elapsedMs=" + (System.currentTimeMillis() - start));
                }
                return;
            case 1:
                // Disposal is checked both before and after the wait, so a cancel during the sleep
                // skips the action. A deadline already passed runs at once. An interrupt restores
                // the flag and skips the action.
                if (!((CancelToken) target).disposed) {
                    long now = TimeSource.now(TimeUnit.MILLISECONDS);
                    if (value > now) {
                        try {
                            Thread.sleep(value - now);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            RxJavaPlugins.onError(e);
                            return;
                        }
                    }
                    if (!((CancelToken) target).disposed) {
                        ((Runnable) action).run();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                ScreenState state = (ScreenState) action;
                long j2 = value;
                ScreenTracker tracker = (ScreenTracker) target;
                tracker.applyState(state, false, j2);
                // pendingState is cleared only after the state is applied.
                tracker.pendingState = null;
                MeasurementConnection connection = ((MeasurementService) tracker.host).getConnection();
                connection.checkThread();
                connection.checkReady();
                connection.enqueue(new com.google.common.util.concurrent.A_2(connection, null));
                return;
            // Covers kind 3.
            default:
                EventHost host = (EventHost) target;
                host.mEventLog.append(value, (String) action);
                host.mEventLog.commit(host.toString());
        }
    }
}
