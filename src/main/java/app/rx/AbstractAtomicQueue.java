/*
 * Base for queue-style disposables whose state is the inherited int; both offer overloads throw,
 * so values can only leave through a subclass's poll.
 */
package app.rx;

import io.reactivex.rxjava3.operators.QueueDisposable;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractAtomicQueue extends AtomicInteger implements QueueDisposable {
    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called");
    }

    @Override
    public final boolean offer(Object value, Object other) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
