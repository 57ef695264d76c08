package app.rx;

import app.disposable.Disposable2;
import app.reactive.SourceObserver;

import java.util.concurrent.CountDownLatch;

/**
 * The latch releases waiting threads once it has counted down n times; each onComplete counts one.
 */
public abstract class BlockingObserver extends CountDownLatch implements SourceObserver, Disposable2 {
    /**
     * Volatile, because dispose can be called from a thread other than the one delivering events.
     */
    public volatile boolean disposed;
    public Disposable2 upstream;

    @Override
    public final void onComplete() {
        countDown();
    }

    @Override
    public final void onSubscribe(Disposable2 upstream) {
        this.upstream = upstream;
        // Covers dispose() arriving before the upstream exists: the late upstream is disposed at
        // once.
        if (disposed) upstream.dispose();
    }

    @Override
    public final void dispose() {
        disposed = true;
        Disposable2 disposable = upstream;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        return disposed;
    }

    public BlockingObserver(int n) {
        super(n);
    }
}
