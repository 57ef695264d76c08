package app.messaging;

import java.lang.ref.WeakReference;

/**
 * A simple container for a weak reference to a BaseBinding2.
 */
public final class WeakRequest {
    /**
     * The reference is weak, so holding a request does not keep its owner alive.
     */
    public final WeakReference ownerRef;
    public boolean active;
    public int priority;

    public WeakRequest(int priority, BaseBinding2 owner) {
        this.ownerRef = new WeakReference(owner);
        this.priority = priority;
    }
}
