package app.rx;

import app.disposable.Disposable2;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/* Runs blocking work (files, network, database) on a pool of background threads. */
public final class IoScheduler extends Scheduler {
    public static final IoScheduler IO = new IoScheduler();

    private final ScheduledThreadPoolExecutor executor;

    private IoScheduler() {
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = run -> {
            Thread thread = new Thread(run, "io-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        executor = new ScheduledThreadPoolExecutor(4, factory);
        executor.setKeepAliveTime(60L, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public Disposable2 scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        Future<?> future = delay <= 0L ? executor.submit(run) : executor.schedule(run, delay, unit);
        return new Disposable2() {
            @Override
            public void dispose() {
                future.cancel(false);
            }

            @Override
            public boolean isDisposed() {
                return future.isCancelled();
            }
        };
    }
}
