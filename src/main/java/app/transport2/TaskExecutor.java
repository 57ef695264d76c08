package app.transport2;

import android.os.Looper;

import com.google.android.gms.internal.measurement.H_2;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import analytics.AnalyticsHolder;
import analytics.AnalyticsLogger;
import analytics.MeasurementService;
import app.util.RunnableTask;

/**
 * Runs each command according to kind. Kind 0 wraps it in a RunnableTask and hands it to an
 * ExecutorService. Kind 3 posts it through the analytics logger. Every other kind posts it to an
 * H_2 target.
 */
public final class TaskExecutor implements Executor {
    public final int kind;
    public final Object target;

    public TaskExecutor(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 4 goes to the default branch, so commands are posted to an H_2 built on the main
     * looper.
     */
    public TaskExecutor() {
        this.kind = 4;
        H_2 handler = new H_2(Looper.getMainLooper());
        Looper.getMainLooper();
        this.target = handler;
    }

    public TaskExecutor(Looper looper) {
        this.kind = 2;
        this.target = new H_2(looper, 2);
    }

    /**
     * A null holder fails here rather than at the first execute call.
     */
    public TaskExecutor(AnalyticsHolder target) {
        this.kind = 3;
        Objects.requireNonNull(target);
        this.target = target;
    }

    @Override
    public final void execute(Runnable command) {
        switch (this.kind) {
            case 0: {
                RunnableTask bundlify_runnable_to_thread = new RunnableTask(1, command);
                ((ExecutorService) this.target).execute(bundlify_runnable_to_thread);
                break;
            }
            case 1:
            case 2:
                ((H_2) this.target).post(command);
                break;
            case 3: {
                AnalyticsLogger analyticsLogger = ((MeasurementService) ((AnalyticsHolder) this.target).service).logger;
                // The logger is checked on every execute, not once at construction.
                MeasurementService.checkInitialized(analyticsLogger);
                analyticsLogger.post(command);
                break;
            }
            default:
                ((H_2) this.target).post(command);
                break;
        }
    }
}
