package app.rx;

import android.os.Handler;
import android.os.Looper;

import app.disposable.Disposable2;

import java.util.concurrent.TimeUnit;

/* Runs work on the Android main thread through its Looper. */
public final class MainThreadScheduler extends Scheduler {
    private static final MainThreadScheduler INSTANCE = new MainThreadScheduler();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Scheduler get() {
        return INSTANCE;
    }

    @Override
    public Disposable2 scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        ScheduledRunnable scheduled = new ScheduledRunnable(run);
        handler.postDelayed(scheduled, Math.max(0L, unit.toMillis(delay)));
        return scheduled;
    }

    private final class ScheduledRunnable implements Runnable, Disposable2 {
        private final Runnable run;
        private volatile boolean disposed;

        ScheduledRunnable(Runnable run) {
            this.run = run;
        }

        @Override
        public void run() {
            if (!disposed) {
                run.run();
            }
        }

        @Override
        public void dispose() {
            disposed = true;
            handler.removeCallbacks(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
