/*
 * Adapts a Single or Completable subscription to plain callbacks, choosing its behaviour per event
 * from the kind fixed at construction, while the inherited reference holds the upstream disposable
 * and DisposableHelper.DISPOSED marks it finished. For kinds 0 and 1 a terminal event stores the
 * disposed marker and runs a callback, logging any callback failure and passing it to
 * RxJavaPlugins instead of rethrowing. For kind 2 a success value is mapped to a CompletableSource
 * and this same object subscribes to it, so the completable's completion and error travel on to
 * the downstream observer.
 */
package app.rx;

import app.device.ToastUtils;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import app.func.Callback;
import app.func.Mapper;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.SingleObserver;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Kind 0: error callback with a completion job; kind 1: success and error callbacks;
 * kind 2: maps a success value to a completable and forwards its events downstream.
 */
public final class CallbackObserver extends AtomicReference<Disposable> implements CompletableObserver, Disposable, SingleObserver {
    public final int kind;
    public final Object callback;
    public final Object handler;

    /**
     * Kind 0 expects callback to take the error and handler to be an Action run on completion;
     * kind 1 expects callback for the success value and handler for the error, matching the casts
     * in the event methods.
     */
    public CallbackObserver(Callback callback, Object handler, int kind) {
        super();
        this.kind = kind;
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * Kind 2: callback holds the downstream completable observer and handler the mapper applied to
     * the success value.
     */
    public CallbackObserver(CompletableObserver downstream, Mapper mapper) {
        super();
        this.kind = 2;
        this.callback = downstream;
        this.handler = mapper;
    }

    @Override
    public void onComplete() {
        switch (kind) {
            case 0: {
                try {
                    ((Action) handler).run();
                } catch (Throwable e) {
                    ToastUtils.logError(e);
                    RxJavaPlugins.onError(e);
                }
                // Marked disposed only after the completion job has run, so isDisposed stays false
                // while it executes.
                this.lazySet(DisposableHelper.DISPOSED);
                return;
            }
            default: {
                ((CompletableObserver) callback).onComplete();
            }
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        switch (kind) {
            case 0: {
                // setOnce keeps the first upstream; a second one is disposed and reported by
                // DisposableHelper.
                DisposableHelper.setOnce(this, disposable);
                return;
            }
            case 1: {
                DisposableHelper.setOnce(this, disposable);
                return;
            }
            default: {
                // Kind 2 uses set rather than setOnce because it is subscribed twice, first to the
                // single and then to the mapped completable, whose disposable replaces the
                // single's.
                DisposableHelper.set(this, disposable);
            }
        }
    }

    @Override
    public final void dispose() {
        switch (kind) {
            case 0: {
                DisposableHelper.dispose(this);
                return;
            }
            case 1: {
                DisposableHelper.dispose(this);
                return;
            }
            default: {
                DisposableHelper.dispose(this);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        switch (kind) {
            case 0: {
                return get() == DisposableHelper.DISPOSED;
            }
            case 1: {
                return get() == DisposableHelper.DISPOSED;
            }
            default: {
                return DisposableHelper.isDisposed(get());
            }
        }
    }

    @Override
    public final void onError(Throwable error) {
        switch (kind) {
            case 0: {
                try {
                    ((Callback) callback).accept(error);
                } catch (Throwable e) {
                    ToastUtils.logError(e);
                    RxJavaPlugins.onError(e);
                }
                this.lazySet(DisposableHelper.DISPOSED);
                return;
            }
            case 1: {
                // Unlike kind 0, kind 1 marks itself disposed before running the error callback,
                // so the callback already sees isDisposed as true.
                this.lazySet(DisposableHelper.DISPOSED);
                try {
                    ((Callback) handler).accept(error);
                } catch (Throwable e) {
                    ToastUtils.logError(e);
                    // A failing error callback is reported together with the original error, so
                    // neither is lost.
                    RxJavaPlugins.onError(new CompositeException(error, e));
                }
                return;
            }
            default: {
                ((CompletableObserver) callback).onError(error);
            }
        }
    }

    @Override
    public void onSuccess(Object value) {
        switch (kind) {
            case 1: {
                // Disposed before the success callback runs, mirroring the kind 1 error path.
                this.lazySet(DisposableHelper.DISPOSED);
                try {
                    ((Callback) callback).accept(value);
                } catch (Throwable e) {
                    ToastUtils.logError(e);
                    RxJavaPlugins.onError(e);
                }
                return;
            }
            default: {
                CompletableSource source;
                try {
                    Object result = ((Mapper) handler).apply(value);
                    // A null from the mapper becomes a NullPointerException and takes the same
                    // error route as a mapper failure.
                    Objects.requireNonNull(result, "The mapper returned a null CompletableSource");
                    source = (CompletableSource) result;
                } catch (Throwable e) {
                    ToastUtils.logError(e);
                    // For kind 2 onError forwards straight to the downstream observer.
                    this.onError(e);
                    return;
                }
                // If the observer was disposed while the mapper ran, the completable is never
                // subscribed; otherwise onSubscribe swaps its disposable in.
                if (!this.isDisposed()) {
                    source.subscribe(this);
                }
            }
        }
    }
}
