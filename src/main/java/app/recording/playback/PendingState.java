/*
 * Holds a payload with its request id, a pending flag and a count, which take reads and then
 * resets.
 */
package app.recording.playback;

public final class PendingState {

    public Object payload;
    public long requestId;
    public boolean pending;
    public int count;

    public PendingState(Object payload, long requestId, boolean pending, int count) {
        this.payload = payload;
        this.requestId = requestId;
        this.pending = pending;
        this.count = count;
    }

    // Clears the state and returns whether it was pending.
    public synchronized boolean take() {
        boolean wasPending = pending;
        payload = "";
        pending = false;
        count = 0;
        requestId = 0L;
        return wasPending;
    }

    /**
     * Leaves the payload null, the id and count zero and pending false until the fields are set.
     */
    public PendingState() {}
}
