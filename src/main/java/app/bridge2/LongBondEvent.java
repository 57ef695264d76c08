package app.bridge2;

/**
 * A pair flow that ended at BOND_NONE after a long bonding attempt, as seen at that moment: its
 * flow id, address (raw and normalized), source, the BLE session it ran in, how long it ran, and
 * whether bonding was seen, classic fallback was used and classic was attempted.
 */
public final class LongBondEvent {
    public final String flowId;
    public final String address;
    public final String normalizedAddress;
    public final int source;
    public final long bleSessionId;
    public final long elapsedMs;
    public final boolean bondingSeen;
    public final boolean classicFallback;
    public final boolean attemptClassic;

    public LongBondEvent(String flowId, String address, String normalizedAddress, int source, long bleSessionId,
            long elapsedMs, boolean bondingSeen, boolean classicFallback, boolean attemptClassic) {
        this.flowId = flowId;
        this.address = address;
        this.normalizedAddress = normalizedAddress;
        this.source = source;
        this.bleSessionId = bleSessionId;
        this.elapsedMs = elapsedMs;
        this.bondingSeen = bondingSeen;
        this.classicFallback = classicFallback;
        this.attemptClassic = attemptClassic;
    }
}
