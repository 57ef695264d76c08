/*
 * Runs one of three deferred jobs chosen by kind, and each constructor fixes that kind together
 * with target, value and action. Kind 1 waits until an absolute deadline in milliseconds and runs
 * the wrapped runnable unless its cancel token was disposed. Kind 2 applies a screen state at a
 * timestamp, clears the pending state and queues a job on the measurement connection. Kind 3
 * appends a named event with its time to a host's event log and commits the log.
 */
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
 * Library code that R8 merged into {@link DeferredTask}: RxJava's trampoline sleeping runnable,
 * play-services-measurement's screen-state step and an event log append (kinds 1, 2 and 3, with
 * their constructors). Those libraries hold them; nothing in the app creates these kinds, so this
 * file stays out of the build (build/excluded.txt).
 */
final class DeferredTaskLibraryInternals implements Runnable {
    final int kind;
    final Object target;
    final long value;
    final Object action;

    /**
     * A null tracker fails here at construction rather than later inside run.
     */
    DeferredTaskLibraryInternals(ScreenTracker analytics, ScreenState d0, long n) {
        kind = 2;
        this.action = d0;
        this.value = n;
        Objects.requireNonNull(analytics);
        this.target = analytics;
    }

    DeferredTaskLibraryInternals(Runnable action, CancelToken cancelToken, long deadline) {
        kind = 1;
        this.action = action;
        this.target = cancelToken;
        this.value = deadline;
    }

    DeferredTaskLibraryInternals(EventHost conductor, String name, long time) {
        kind = 3;
        this.target = conductor;
        this.action = name;
        this.value = time;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                // The token is checked both before and after sleeping, so a cancel that arrives
                // during the wait still stops the action. For example, value 1500 at now 1000
                // sleeps 500 ms, and a deadline already past runs at once.
                if (!((CancelToken) target).disposed) {
                    long now = TimeSource.now(TimeUnit.MILLISECONDS);
                    if (value > now) {
                        try {
                            Thread.sleep(value - now);
                        } catch (InterruptedException e) {
                            // The sleep cleared the interrupt flag, so this sets it again, reports
                            // the interruption and abandons the action instead of running it
                            // early.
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
                // The state has just been applied, so clearing pendingState stops it from being
                // applied again. The connection must pass its thread and readiness checks before
                // the job is enqueued.
                tracker.pendingState = null;
                MeasurementConnection connection = ((MeasurementService) tracker.host).getConnection();
                connection.checkThread();
                connection.checkReady();
                connection.enqueue(new com.google.common.util.concurrent.A_2(connection, null));
                return;
            default:
                EventHost host = (EventHost) target;
                // The event is appended with its timestamp and then committed under the host's
                // string form.
                host.mEventLog.append(value, (String) action);
                host.mEventLog.commit(host.toString());
        }
    }
}
