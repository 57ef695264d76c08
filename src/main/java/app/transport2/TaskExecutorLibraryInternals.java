package app.transport2;

import com.google.android.gms.internal.measurement.H_2;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import analytics.AnalyticsHolder;
import analytics.AnalyticsLogger;
import analytics.MeasurementService;
import app.util.RunnableTask;

/**
 * play-services' executors that R8 merged into {@link TaskExecutor}: the thread-bundling executor
 * (kind 0) and play-services-measurement's worker executor (kind 3). play-services serves them;
 * nothing in the app uses them, so this file stays out of the build (build/excluded.txt).
 */
public final class TaskExecutorLibraryInternals implements Executor {
    public final int kind;
    public final Object target;

    /**
     * A null holder fails here rather than at the first execute call.
     */
    public TaskExecutorLibraryInternals(AnalyticsHolder target) {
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
            case 3: {
                AnalyticsLogger analyticsLogger = ((MeasurementService) ((AnalyticsHolder) this.target).service).logger;
                // The logger is checked on every execute, not once at construction.
                MeasurementService.checkInitialized(analyticsLogger);
                analyticsLogger.post(command);
                break;
            }
        }
    }
}
