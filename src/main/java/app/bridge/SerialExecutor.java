/*
 * Queues runnables so they run one at a time, in submission order, on the wrapped executor. submit
 * appends each one to tail through continueWithTask under the lock, so concurrent submits never
 * chain onto the same tail. The first tail is already complete, so the first runnable is scheduled
 * at once.
 */
package app.bridge;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SerialExecutor implements Executor {
    public final ExecutorService executor;
    public final Object lock;
    public Task tail;

    public SerialExecutor(final ExecutorService executor) {
        this.lock = new Object();
        this.tail = Tasks.forResult(null);
        this.executor = executor;
    }

    public final Task submit(final Runnable runnable) {
        synchronized (this.lock) {
            final Task tail = this.tail.continueWithTask(this.executor, new RunnableTask(runnable));
            this.tail = tail;
            return tail;
        }
    }

    /**
     * Bypasses the queue: runnables passed here go straight to the executor with no ordering
     * against submitted ones.
     */
    @Override
    public final void execute(final Runnable runnable) {
        this.executor.execute(runnable);
    }
}
