/*
 * Immutable event carrying a required payload, a priority and optional metadata, with value
 * equality over all three.
 */
package app.transport;

public final class TransportEvent {
    public final Object payload;
    public final Priority priority;
    public final TransportMeta productData;

    public TransportEvent(Object object, Priority priority, TransportMeta downloadEvent) {
        // Only payload is null-checked here. priority is dereferenced in equals and hashCode, so
        // callers must pass a non-null one.
        if (object != null) {
            this.payload = object;
            this.priority = priority;
            this.productData = downloadEvent;
            return;
        }
        throw new NullPointerException("Null payload");
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof TransportEvent) {
            TransportEvent other = (TransportEvent) object;
            other.getClass();
            if (this.payload.equals(other.payload) && this.priority.equals(other.priority)) {
                TransportMeta otherData = other.productData;
                TransportMeta data = this.productData;
                // productData matches when both are null or when they are equal.
                if (data == null ? otherData == null : data.equals(otherData)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds payload, priority and productData into the hash with the multiplier 1000003; a
        // null productData counts as 0.
        int hash = ((1000003 * 1000003 ^ this.payload.hashCode()) * 1000003 ^ this.priority.hashCode()) * 1000003;
        TransportMeta downloadEvent = this.productData;
        return (hash ^ (downloadEvent == null ? 0 : downloadEvent.hashCode())) * 1000003;
    }

    @Override
    public final String toString() {
        // code and eventContext are printed as the literal null, since this class holds no such
        // fields.
        return "Event{code=" + null + ", payload=" + this.payload + ", priority=" + this.priority + ", productData=" + this.productData + ", eventContext=" + null + "}";
    }
}
