/*
 * A stateless single-constant enum acts as a subscription and fused queue that never holds items:
 * request only passes its count to validation, cancel and clear do nothing, and poll always yields
 * null.
 */
package subscriptions;

import app.fuse.FusedQueue;

public enum EmptySubscription implements FusedQueue {
    INSTANCE,
    ;

    @Override
    public void request(long n) {
        Disposables.validate(n);
    }

    @Override
    public void cancel() {
        // noop
    }

    @Override
    public boolean offer(Object value) {
        // Offers are refused, so that isEmpty and poll stay correct.
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public Object poll() {
        return null; // always empty
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void clear() {
        // nothing to clear
    }

    @Override
    public int requestFusion(int mode) {
        // Grants 2 only when it is among the requested modes.
        return mode & 2;
    }

    @Override
    public String toString() {
        return "EmptySubscription";
    }

}
