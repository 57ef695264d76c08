package binding;

/**
 * A BLE connect attempt that failed, as the link manager's eventData reports it: the device's
 * address and the attempt's session id (each attempt gets a new, larger one).
 */
public final class ConnectAttempt {
    public final String address;
    public final long attemptId;

    public ConnectAttempt(String address, long attemptId) {
        this.address = address;
        this.attemptId = attemptId;
    }
}
