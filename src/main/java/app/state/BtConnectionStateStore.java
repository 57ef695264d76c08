package app.state;

/**
 * The local address IpAddressUtil resolved for the OTA file server: the address (null when none
 * was found), where it came from (1 the session payload, 2 a sibling interface, 3 the live URL's
 * subnet, 4 the session address's subnet, 5 nothing) and the P2P session snapshot it was resolved
 * against.
 */
public final class BtConnectionStateStore {
    public final Object localAddress;
    public final int source;
    public final Object snapshot;

    public BtConnectionStateStore(String localAddress, int source, Object snapshot, int kind) {
        this.localAddress = localAddress;
        this.source = source;
        this.snapshot = snapshot;
    }
}
