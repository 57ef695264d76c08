package app.rx;

import app.disposable.Disposable2;
import app.disposable.EmitterUtil;
import app.func.Callback;
import app.func.Filter;
import app.func.Mapper;
import app.reactive.SourceObserver;
import app.util.Functions;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A source of values pushed to a SourceObserver: onSubscribe, any number of onNext, then onError or
 * onComplete. Nothing runs until subscribe is called; each subscription runs the source again.
 */
public abstract class Observable {
    public abstract void subscribeActual(SourceObserver observer);

    public final void subscribe(SourceObserver observer) {
        subscribeActual(observer);
    }

    public final Disposable2 subscribe(Callback onNext) {
        return subscribe(onNext, Functions.ERROR_CONSUMER);
    }

    public final Disposable2 subscribe(Callback onNext, Callback onError) {
        ConsumerObserver observer = new ConsumerObserver(onNext, onError, Functions.EMPTY_ACTION);
        subscribe(observer);
        return observer;
    }

    /** Emits 0L once after the delay, on the IO scheduler's threads. */
    public static Observable timer(long delay, TimeUnit unit) {
        return timer(delay, unit, IoScheduler.IO);
    }

    public static Observable timer(long delay, TimeUnit unit, Scheduler scheduler) {
        return new Observable() {
            @Override
            public void subscribeActual(SourceObserver observer) {
                TaskDisposable task = new TaskDisposable();
                observer.onSubscribe(task);
                EmitterUtil.set(task, scheduler.scheduleDirect(() -> {
                    if (!task.isDisposed()) {
                        observer.onNext(0L);
                        if (!task.isDisposed()) {
                            observer.onComplete();
                        }
                    }
                }, delay, unit));
            }
        };
    }

    /** Emits 0L, 1L, 2L... first after initialDelay and then every period, until disposed. */
    public static Observable interval(long initialDelay, long period, TimeUnit unit, Scheduler scheduler) {
        return new Observable() {
            @Override
            public void subscribeActual(SourceObserver observer) {
                TaskDisposable task = new TaskDisposable();
                observer.onSubscribe(task);
                long[] count = {0L};
                EmitterUtil.set(task, scheduler.schedulePeriodicallyDirect(() -> {
                    if (!task.isDisposed()) {
                        observer.onNext(count[0]++);
                    }
                }, initialDelay, period, unit));
            }
        };
    }

    public static Observable just(Object value) {
        return fromItems(Arrays.asList(value));
    }

    public static Observable fromItems(Iterable<?> items) {
        return new Observable() {
            @Override
            public void subscribeActual(SourceObserver observer) {
                TaskDisposable task = new TaskDisposable();
                observer.onSubscribe(task);
                try {
                    for (Object item : items) {
                        if (task.isDisposed()) {
                            return;
                        }
                        observer.onNext(item);
                    }
                } catch (Throwable e) {
                    if (!task.isDisposed()) {
                        observer.onError(e);
                    }
                    return;
                }
                if (!task.isDisposed()) {
                    observer.onComplete();
                }
            }
        };
    }

    public final Observable map(Mapper mapper) {
        Observable source = this;
        return new Observable() {
            @Override
            public void subscribeActual(SourceObserver observer) {
                source.subscribe(new ForwardingObserver(observer) {
                    @Override
                    public void onNext(Object value) {
                        Object mapped;
                        try {
                            mapped = mapper.apply(value);
                        } catch (Throwable e) {
                            fail(e);
                            return;
                        }
                        downstream.onNext(mapped);
                    }
                });
            }
        };
    }

    public final Observable filter(Filter filter) {
        Observable source = this;
        return new Observable() {
            @Override
            public void subscribeActual(SourceObserver observer) {
                source.subscribe(new ForwardingObserver(observer) {
                    @Override
                    public void onNext(Object value) {
                        boolean keep;
                        try {
                            keep = filter.test(value);
                        } catch (Throwable e) {
                            fail(e);
                            return;
                        }
                        if (keep) {
                            downstream.onNext(value);
                        }
                    }
                });
            }
        };
    }

    /** Delivers every event on the scheduler, in order. */
    public final Observable observeOn(Scheduler scheduler) {
        Observable source = this;
        return new Observable() {
            @Override
            public void subscribeActual(SourceObserver observer) {
                source.subscribe(new ForwardingObserver(observer) {
                    @Override
                    public void onNext(Object value) {
                        scheduler.scheduleDirect(() -> {
                            if (!isDisposed()) {
                                downstream.onNext(value);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable error) {
                        scheduler.scheduleDirect(() -> downstream.onError(error));
                    }

                    @Override
                    public void onComplete() {
                        scheduler.scheduleDirect(downstream::onComplete);
                    }
                });
            }
        };
    }

    /** Subscribes to the source, and so runs its work, on the scheduler. */
    public final Observable subscribeOn(Scheduler scheduler) {
        Observable source = this;
        return new Observable() {
            @Override
            public void subscribeActual(SourceObserver observer) {
                ForwardingObserver parent = new ForwardingObserver(observer) {
                    @Override
                    public void onSubscribe(Disposable2 disposable) {
                        EmitterUtil.set(upstreamSlot, disposable);
                    }
                };
                observer.onSubscribe(parent);
                parent.task = scheduler.scheduleDirect(() -> source.subscribe(parent));
            }
        };
    }

    /** Fails with a TimeoutException when no event arrives within the timeout of the previous one. */
    public final Observable timeout(long timeout, TimeUnit unit) {
        Observable source = this;
        return new Observable() {
            @Override
            public void subscribeActual(SourceObserver observer) {
                ForwardingObserver parent = new ForwardingObserver(observer) {
                    private void restart() {
                        Disposable2 previous = task;
                        if (previous != null) {
                            previous.dispose();
                        }
                        task = IoScheduler.IO.scheduleDirect(() -> fail(new TimeoutException()), timeout, unit);
                    }

                    @Override
                    public void onSubscribe(Disposable2 disposable) {
                        super.onSubscribe(disposable);
                        restart();
                    }

                    @Override
                    public void onNext(Object value) {
                        if (!isDisposed()) {
                            restart();
                            downstream.onNext(value);
                        }
                    }
                };
                source.subscribe(parent);
            }
        };
    }

    /** Slot for the work a source has scheduled; disposing it cancels that work. */
    static final class TaskDisposable extends AtomicReference<Disposable2> implements Disposable2 {
        @Override
        public void dispose() {
            EmitterUtil.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return get() == EmitterUtil.DISPOSED;
        }
    }

    /** Passes events on to downstream; disposing it disposes the upstream and any pending task. */
    abstract static class ForwardingObserver implements SourceObserver, Disposable2 {
        final SourceObserver downstream;
        final AtomicReference<Disposable2> upstreamSlot = new AtomicReference<>();
        volatile Disposable2 task;
        private volatile boolean done;

        ForwardingObserver(SourceObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable2 disposable) {
            if (EmitterUtil.setOnce(upstreamSlot, disposable)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(Object value) {
            downstream.onNext(value);
        }

        @Override
        public void onError(Throwable error) {
            if (!done) {
                done = true;
                downstream.onError(error);
            }
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                downstream.onComplete();
            }
        }

        /** Cancels the upstream and ends with the error. */
        void fail(Throwable error) {
            dispose();
            onError(error);
        }

        @Override
        public void dispose() {
            EmitterUtil.dispose(upstreamSlot);
            Disposable2 pending = task;
            if (pending != null) {
                pending.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return upstreamSlot.get() == EmitterUtil.DISPOSED;
        }
    }
}
