package app.bridge;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import u4.s_2;

public final class SerialExecutor implements Executor {
    public final ExecutorService executor;
    public final Object lock;
    public s_2 tail;

    public SerialExecutor(final ExecutorService executor) {
        this.lock = new Object();
        this.tail = e4.e_2.m(null);
        this.executor = executor;
    }

    /**
     * Under lock, each runnable chains onto the current tail and becomes the new tail, so no two
     * submits share a tail.
     */
    public final s_2 submit(final Runnable runnable) {
        synchronized (this.lock) {
            final s_2 tail = this.tail.f(this.executor, new RunnableTask(runnable));
            this.tail = tail;
            return tail;
        }
    }

    @Override
    public final void execute(final Runnable runnable) {
        // This skips the tail chain entirely.
        this.executor.execute(runnable);
    }
}
