package app.rx;

import app.disposable.Disposable2;

import java.util.concurrent.TimeUnit;

/* Runs work on its thread or threads, now, later or again and again. */
public abstract class Scheduler {
    public abstract Disposable2 scheduleDirect(Runnable run, long delay, TimeUnit unit);

    public Disposable2 scheduleDirect(Runnable run) {
        return scheduleDirect(run, 0L, TimeUnit.NANOSECONDS);
    }

    /** Runs run after initialDelay, then every period, until the result is disposed. */
    public Disposable2 schedulePeriodicallyDirect(Runnable run, long initialDelay, long period, TimeUnit unit) {
        PeriodicTask task = new PeriodicTask(run, period, unit);
        task.next = scheduleDirect(task, initialDelay, unit);
        return task;
    }

    private final class PeriodicTask implements Runnable, Disposable2 {
        final Runnable run;
        final long period;
        final TimeUnit unit;
        volatile Disposable2 next;
        volatile boolean disposed;

        PeriodicTask(Runnable run, long period, TimeUnit unit) {
            this.run = run;
            this.period = period;
            this.unit = unit;
        }

        @Override
        public void run() {
            if (disposed) {
                return;
            }
            run.run();
            if (!disposed) {
                next = scheduleDirect(this, period, unit);
            }
        }

        @Override
        public void dispose() {
            disposed = true;
            Disposable2 current = next;
            if (current != null) {
                current.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
