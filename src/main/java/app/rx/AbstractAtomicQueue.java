package app.rx;

import app.queue.SimpleQueue;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractAtomicQueue extends AtomicInteger implements SimpleQueue {
    /**
     * Values are never pushed into this queue; subclasses hand them out through poll, and the
     * integer holds their state.
     */
    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
