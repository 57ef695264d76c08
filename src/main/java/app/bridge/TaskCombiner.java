package app.bridge;

import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

public abstract class TaskCombiner {
    // Runs each continuation on the thread that completes the task.
    public static final Executor NO_OP_HANDLER = Runnable::run;

    /**
     * Both tasks share one handler and flag, so the cancellation runs only when the second of them
     * reaches the last branch of then.
     */
    public static Task combine(final Task first, final Task second) {
        final CancellationTokenSource cancellation = new CancellationTokenSource();
        final TaskCompletionSource completion = new TaskCompletionSource(cancellation.getToken());
        final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        final MultiTaskHandler multiTaskHandler = new MultiTaskHandler(completion, atomicBoolean, cancellation, 0);
        final Executor handler = TaskCombiner.NO_OP_HANDLER;
        first.continueWithTask(handler, multiTaskHandler);
        second.continueWithTask(handler, multiTaskHandler);
        return completion.getTask();
    }
}
