package app.rx;

import app.device.ToastUtils;
import app.disposable.Disposable2;
import app.func.Callback;
import app.disposable.EmitterUtil;
import app.helper.ErrorUtil;
import app.media.MediaUtils;
import app.reactive.SourceObserver;
import app.util.Consumer2;

/**
 * Runs onSubscribeAction before the downstream sees the subscription, and lets only one terminal
 * event through.
 */
public final class LifecycleObserver implements SourceObserver, Disposable2 {
    public final SourceObserver downstream;
    public final Callback onSubscribeAction;
    public final Consumer2 onDisposeAction;
    public Disposable2 upstream;

    public LifecycleObserver(SourceObserver downstream, Callback onSubscribeAction, Consumer2 onDisposeAction) {
        super();
        this.downstream = downstream;
        this.onSubscribeAction = onSubscribeAction;
        this.onDisposeAction = onDisposeAction;
    }

    @Override
    public final void onComplete() {
        if (this.upstream != EmitterUtil.DISPOSED) {
            this.upstream = EmitterUtil.DISPOSED;
            this.downstream.onComplete();
        }
    }

    @Override
    public final void onNext(Object value) {
        this.downstream.onNext(value);
    }

    @Override
    public final void onSubscribe(Disposable2 disposable) {
        SourceObserver observer = this.downstream;
        try {
            // If the action throws, the upstream is disposed and the downstream receives the error
            // instead of onSubscribe.
            this.onSubscribeAction.accept(disposable);
        } catch (Throwable e) {
            ToastUtils.logError(e);
            disposable.dispose();
            this.upstream = EmitterUtil.DISPOSED;
            ErrorUtil.error(e, observer);
            return;
        }

        if (EmitterUtil.replace(this.upstream, disposable)) {
            this.upstream = disposable;
            // The downstream receives this wrapper, so its dispose goes through dispose() below.
            observer.onSubscribe(this);
        }
    }

    @Override
    public final void dispose() {
        Disposable2 current = this.upstream;
        Disposable2 disposed = EmitterUtil.DISPOSED;
        // Marking DISPOSED first turns repeated dispose calls into no-ops.
        if (current != disposed) {
            this.upstream = disposed;
            try {
                // null check on the dispose action
                this.onDisposeAction.getClass();
            } catch (Throwable e) {
                ToastUtils.logError(e);
                MediaUtils.reportError(e);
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
        if (this.upstream != EmitterUtil.DISPOSED) {
            this.upstream = EmitterUtil.DISPOSED;
            this.downstream.onError(error);
            return;
        }

        MediaUtils.reportError(error);
    }
}
