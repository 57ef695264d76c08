/*
 * Observer that doubles as a countdown latch: completion counts it down so a waiting thread can
 * resume, and disposal is remembered so a late subscription is cancelled at once. Subclasses
 * supply onNext and onError.
 */
package app.rx;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;

import java.util.concurrent.CountDownLatch;

public abstract class BlockingObserver extends CountDownLatch implements Observer, Disposable {
    public volatile boolean disposed;
    public Disposable upstream;

    @Override
    public final void onComplete() {
        countDown();
    }

    @Override
    public final void onSubscribe(Disposable upstream) {
        this.upstream = upstream;
        // Covers a dispose() that arrived before the upstream was known.
        if (disposed) upstream.dispose();
    }

    @Override
    public final void dispose() {
        disposed = true;
        Disposable disposable = upstream;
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
