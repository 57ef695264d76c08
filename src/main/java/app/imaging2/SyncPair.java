/*
 * Immutable holder pairing a StampedId key with a BkEventListener, both stored as given.
 */
package app.imaging2;

public final class SyncPair {
    public final StampedId key;
    public final BkEventListener info;

    public SyncPair(StampedId stampedId, BkEventListener bkEventListener) {
        this.key = stampedId;
        this.info = bkEventListener;
    }
}
