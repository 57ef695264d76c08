/*
 * Holds an address, a timestamp and a session id in final fields. BindingTimeoutTask reads
 * sessionId from the result of findRecentEvent.
 */
package app.binding;

public final class BindingRequest {
    public final String address;
    public final long timestamp;
    public final long sessionId;

    public BindingRequest(long timestamp, long sessionId, String address) {
        this.address = address;
        this.timestamp = timestamp;
        this.sessionId = sessionId;
    }
}
