/*
 * Delivers one value to a downstream Observer, either directly through onNext then onComplete, or
 * by parking it for one poll when the consumer asks for async fusion. An integer state from the
 * base class drives it: 8 fused and waiting, 16 fused value ready, 32 consumed or cleared, 2
 * emitted directly, 4 disposed.
 */
package app.rx;

import io.reactivex.rxjava3.core.Observer;

public class FusedSingleObserver extends AbstractAtomicQueue {
    public Object value;
    public final Observer downstream;

    public FusedSingleObserver(Observer observerDownstream) {
        this.downstream = observerDownstream;
    }

    @Override
    public final void clear() {
        this.lazySet(32);
        this.value = null;
    }

    @Override
    public void dispose() {
        this.set(4);
        this.value = null;
    }

    public final void emitValue(Object value) {
        int state = this.get();
        // already terminated, disposed, or the fused value is pending or consumed
        if ((state & 0x36) != 0) {
            return;
        }

        Observer observer = this.downstream;
        if (state == 8) {
            // fused mode: the value is handed out through poll()
            this.value = value;
            this.lazySet(16);
            // The null onNext only tells the consumer that poll() now holds the value.
            observer.onNext(null);
        } else {
            this.lazySet(2);
            observer.onNext(value);
        }

        // A downstream that disposed during onNext gets no onComplete.
        if (this.get() != 4) {
            observer.onComplete();
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.get() == 4;
    }

    @Override
    public final boolean isEmpty() {
        return this.get() != 16;
    }

    @Override
    public final Object poll() {
        if (this.get() == 16) {
            Object current = this.value;
            this.value = null;
            this.lazySet(32);
            return current;
        }

        return null;
    }

    @Override
    public final int requestFusion(int requestedFusionMode) {
        // Bit 2 is RxJava's async fusion mode; other requests get 0 and keep direct emission.
        if ((requestedFusionMode & 2) != 0) {
            this.lazySet(8);
            return 2;
        }
        return 0;
    }

    public void onSuccess(Object value) {
        this.emitValue(value);
    }
}
