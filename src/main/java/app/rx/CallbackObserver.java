package app.rx;

import app.device.ToastUtils;
import app.disposable.Disposable2;
import app.error.CompositeException;
import app.func.Callback;
import app.func.Mapper;
import app.func.RecoveryJob;
import app.disposable.EmitterUtil;
import app.media.MediaUtils;
import app.reactive.CompletableObserver;
import app.reactive.CompletableSource;
import app.reactive.Observer;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Kind 0: error callback with a completion job; kind 1: success and error callbacks;
 * kind 2: maps a success value to a completable and forwards its events downstream.
 */
public final class CallbackObserver extends AtomicReference<Disposable2> implements CompletableObserver, Disposable2, Observer {
    public final int kind;
    public final Object callback;
    public final Object handler;

    public CallbackObserver(Callback callback, Object handler, int kind) {
        super();
        this.kind = kind;
        this.callback = callback;
        this.handler = handler;
    }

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
                    ((RecoveryJob) handler).run();
                } catch (Throwable e) {
                    ToastUtils.logError(e);
                    MediaUtils.reportError(e);
                }
                // Kind 0 marks itself disposed only after the completion job has run.
                this.lazySet(EmitterUtil.DISPOSED);
                return;
            }
            default: {
                ((CompletableObserver) callback).onComplete();
            }
        }
    }

    @Override
    public final void onSubscribe(Disposable2 disposable) {
        switch (kind) {
            case 0: {
                // Kinds 0 and 1 accept a single upstream, through setOnce.
                EmitterUtil.setOnce(this, disposable);
                return;
            }
            case 1: {
                EmitterUtil.setOnce(this, disposable);
                return;
            }
            default: {
                // Kind 2 subscribes twice, first to the success source and then to the mapped
                // completable, so set is used and the second disposable replaces the first.
                EmitterUtil.set(this, disposable);
            }
        }
    }

    @Override
    public final void dispose() {
        switch (kind) {
            case 0: {
                EmitterUtil.dispose(this);
                return;
            }
            case 1: {
                EmitterUtil.dispose(this);
                return;
            }
            default: {
                EmitterUtil.dispose(this);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        switch (kind) {
            case 0: {
                return get() == EmitterUtil.DISPOSED;
            }
            case 1: {
                return get() == EmitterUtil.DISPOSED;
            }
            default: {
                return EmitterUtil.isDisposed(get());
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
                    MediaUtils.reportError(e);
                }
                this.lazySet(EmitterUtil.DISPOSED);
                return;
            }
            case 1: {
                // Kind 1 marks itself disposed before the callback, so isDisposed is already true
                // while the callback runs.
                this.lazySet(EmitterUtil.DISPOSED);
                try {
                    ((Callback) handler).accept(error);
                } catch (Throwable e) {
                    ToastUtils.logError(e);
                    // Both the original error and the callback's failure are reported together.
                    MediaUtils.reportError(new CompositeException(error, e));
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
                this.lazySet(EmitterUtil.DISPOSED);
                try {
                    ((Callback) callback).accept(value);
                } catch (Throwable e) {
                    ToastUtils.logError(e);
                    MediaUtils.reportError(e);
                }
                return;
            }
            default: {
                CompletableSource source;
                try {
                    Object result = ((Mapper) handler).apply(value);
                    Objects.requireNonNull(result, "The mapper returned a null CompletableSource");
                    source = (CompletableSource) result;
                } catch (Throwable e) {
                    ToastUtils.logError(e);
                    // For kind 2 a mapper failure or null result is forwarded downstream as the
                    // error.
                    this.onError(e);
                    return;
                }
                // If disposed while mapping, the mapped completable is never subscribed.
                if (!this.isDisposed()) {
                    source.subscribe(this);
                }
            }
        }
    }
}
