/*
 * Terminal observer that routes items, errors and completion to three callbacks and holds its
 * upstream in the inherited reference. The DISPOSED marker doubles as the terminated flag: the
 * first terminal event sets it before running its callback, later events are dropped, and a late
 * error goes to RxJavaPlugins. A callback that throws is logged and does not propagate out of
 * these methods.
 */
package app.rx;

import app.device.ToastUtils;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import app.func.Callback;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.concurrent.atomic.AtomicReference;

public final class ConsumerObserver extends AtomicReference<Disposable> implements Observer, Disposable {
    public final Callback onNextAction;
    public final Callback onErrorAction;
    public final Action onCompleteAction;
    public final Action sentinel;

    public ConsumerObserver(Callback onNextAction, Callback onErrorAction, Action onCompleteAction) {
        super();
        this.onNextAction = onNextAction;
        this.onErrorAction = onErrorAction;
        this.onCompleteAction = onCompleteAction;
        this.sentinel = Functions.EMPTY_ACTION;
    }

    @Override
    public final void onComplete() {
        // Completion after dispose or after an earlier terminal event is ignored.
        if (this.isDisposed()) {
            return;
        }

        // Set before the callback so a dispose or second terminal event triggered from inside it
        // finds the marker and does nothing.
        this.lazySet(DisposableHelper.DISPOSED);
        try {
            this.onCompleteAction.run();
        } catch (Throwable e) {
            ToastUtils.logError(e);
            RxJavaPlugins.onError(e);
        }
    }

    @Override
    public final void onNext(Object value) {
        if (this.isDisposed()) {
            return;
        }

        try {
            this.onNextAction.accept(value);
        } catch (Throwable e) {
            ToastUtils.logError(e);
            // A failing item callback cancels the upstream first; because the reference still
            // holds that upstream rather than DISPOSED, the onError call below still reaches the
            // error callback.
            this.get().dispose();
            this.onError(e);
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // A repeated subscription is rejected by setOnce, which disposes it, and nothing further
        // runs.
        boolean accepted = DisposableHelper.setOnce(this, disposable);
        if (!accepted) {
            return;
        }

        try {
            // null check on the subscribe action
            this.sentinel.getClass();
        } catch (Throwable e) {
            ToastUtils.logError(e);
            disposable.dispose();
            this.onError(e);
        }
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public final boolean isDisposed() {
        return this.get() == DisposableHelper.DISPOSED;
    }

    @Override
    public final void onError(Throwable error) {
        if (!this.isDisposed()) {
            this.lazySet(DisposableHelper.DISPOSED);
            try {
                this.onErrorAction.accept(error);
                return;
            } catch (Throwable e) {
                ToastUtils.logError(e);
                RxJavaPlugins.onError(new CompositeException(error, e));
                return;
            }
        }

        // An error after termination or disposal has no callback left, so it is reported to
        // RxJavaPlugins as undeliverable.
        RxJavaPlugins.onError(error);
    }
}
