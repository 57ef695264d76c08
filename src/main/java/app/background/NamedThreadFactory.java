/*
 * Creates numbered threads in one of two modes fixed at construction. The no-argument form makes
 * plain threads named arch_disk_io_ with its own counter from 0. The AtomicLong form takes threads
 * from the default factory, wraps each runnable in CreateBondFallback, and numbers them from the
 * caller's counter.
 */
package app.background;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {
    public final int mode;
    /**
     * AtomicLong in mode 0, AtomicInteger in mode 1; each constructor pairs them so the casts in
     * newThread hold.
     */
    public final Number counter;

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.mode) {
            case 0:
                Thread thread = Executors.defaultThreadFactory().newThread(new CreateBondFallback(runnable));
                // getAndIncrement gives the first thread the counter's starting value, appended
                // without a separator.
                thread.setName("awaitEvenIfOnMainThread task continuation executor" + ((AtomicLong) this.counter).getAndIncrement());
                return thread;
            default:
                Thread thread2 = new Thread(runnable);
                thread2.setName("arch_disk_io_" + ((AtomicInteger) this.counter).getAndIncrement());
                return thread2;
        }
    }

    public NamedThreadFactory() {
        this.mode = 1;
        this.counter = new AtomicInteger(0);
    }

    public NamedThreadFactory(AtomicLong atomicLong) {
        this.mode = 0;
        this.counter = atomicLong;
    }
}
