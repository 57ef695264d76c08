package app.rx;

import app.queue.SimpleQueue;

public abstract class AbstractOfferlessQueue implements SimpleQueue {
    /**
     * Values are never pushed into this queue; offer always throws.
     */
    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
