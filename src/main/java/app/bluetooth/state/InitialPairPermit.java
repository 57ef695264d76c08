package app.bluetooth.state;

/**
 * Allows the classic Bluetooth pairing that follows a first binding: the device address, the
 * attempt id and the wall-clock time it was granted.
 */
public final class InitialPairPermit {
    public final String address;
    public final String attemptId;
    public final long grantedAt;

    public InitialPairPermit(String address, String attemptId, long grantedAt) {
        this.address = address;
        this.attemptId = attemptId;
        this.grantedAt = grantedAt;
    }
}
