package app.p2p;

import app.command.DeviceSession;

/**
 * What the local address session was when a request began: the device session and address, the
 * session generation, the invalidation count and whether the session was active. P2pAddressSession
 * accepts a result only while it still matches.
 */
public final class BindingKey {
    public final DeviceSession session;
    public final String deviceAddress;
    public final int generation;
    public final long invalidationCount;
    public final boolean active;

    public BindingKey(DeviceSession session, String deviceAddress, int generation, long invalidationCount, boolean active) {
        this.session = session;
        this.deviceAddress = deviceAddress;
        this.generation = generation;
        this.invalidationCount = invalidationCount;
        this.active = active;
    }
}
