/*
 * Base for fused queues that keep atomic integer state. Its final offer always throws, so items
 * never enter through it.
 */
package subscriptions;

import app.fuse.FusedQueue;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseQueueSubscription extends AtomicInteger implements FusedQueue{

    @Override
    public final boolean offer(Object e) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
