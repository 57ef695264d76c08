/*
 * Sits between an upstream source and a downstream Observer, running a callback when the
 * subscription arrives and an Action when it is disposed. The upstream field doubles as the
 * terminal flag: once it holds DISPOSED, later onComplete or onError calls are not forwarded
 * downstream and dispose does nothing.
 */
package app.rx;

import app.device.ToastUtils;
import io.reactivex.rxjava3.disposables.Disposable;
import app.func.Callback;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.functions.Action;

public final class LifecycleObserver implements Observer, Disposable {
    public final Observer downstream;
    public final Callback onSubscribeAction;
    public final Action onDisposeAction;
    public Disposable upstream;

    public LifecycleObserver(Observer downstream, Callback onSubscribeAction, Action onDisposeAction) {
        super();
        this.downstream = downstream;
        this.onSubscribeAction = onSubscribeAction;
        this.onDisposeAction = onDisposeAction;
    }

    @Override
    public final void onComplete() {
        if (this.upstream != DisposableHelper.DISPOSED) {
            this.upstream = DisposableHelper.DISPOSED;
            this.downstream.onComplete();
        }
    }

    @Override
    public final void onNext(Object value) {
        this.downstream.onNext(value);
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        Observer observer = this.downstream;
        try {
            // The callback runs before the downstream sees onSubscribe; if it throws, the upstream
            // is disposed and the downstream receives an empty disposable followed by onError.
            this.onSubscribeAction.accept(disposable);
        } catch (Throwable e) {
            ToastUtils.logError(e);
            disposable.dispose();
            this.upstream = DisposableHelper.DISPOSED;
            EmptyDisposable.error(e, observer);
            return;
        }

        // validate rejects a second subscription and disposes the new one, so the downstream is
        // subscribed at most once here.
        if (DisposableHelper.validate(this.upstream, disposable)) {
            this.upstream = disposable;
            observer.onSubscribe(this);
        }
    }

    @Override
    public final void dispose() {
        Disposable current = this.upstream;
        Disposable disposed = DisposableHelper.DISPOSED;
        if (current != disposed) {
            // Swapping in DISPOSED before running the action means repeated dispose calls run it
            // only once.
            this.upstream = disposed;
            try {
                // run the dispose action
                this.onDisposeAction.run();
            } catch (Throwable e) {
                ToastUtils.logError(e);
                // A failing action is reported to the global handler, and the upstream is still
                // disposed below.
                RxJavaPlugins.onError(e);
            }

            current.dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.upstream.isDisposed();
    }

    @Override
    public final void onError(Throwable error) {
        if (this.upstream != DisposableHelper.DISPOSED) {
            this.upstream = DisposableHelper.DISPOSED;
            this.downstream.onError(error);
            return;
        }

        // Errors that arrive after termination go to the global RxJava error handler instead.
        RxJavaPlugins.onError(error);
    }
}
