/*
 * Base for queue disposables with no state of their own; offering a value always throws.
 */
package app.rx;

import io.reactivex.rxjava3.operators.QueueDisposable;

public abstract class AbstractOfferlessQueue implements QueueDisposable {
    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
