/*
 * Immutable snapshot of one pending media cleanup. MediaCleanupTracker never edits an instance; it
 * builds a new one with the next generation for each change. The tracker drops the entry once
 * deviceStopRequested and finalized are both false, and keeps createdAtMs from the first record
 * across merges.
 */
package app.device;

/**
 * Unresolved cleanup for one BLE media setup/import session.
 */
public final class PendingMediaCleanup{
    public final long generation;
    public final TransferOwner sourceOwner;
    public final String deviceAddress;
    public final boolean deviceStopRequested;
    public final boolean finalized;
    public final String reason;
    public final long createdAtMs;

    public PendingMediaCleanup(long generation, TransferOwner sourceOwner,
                     String deviceAddress, boolean deviceStopRequested,
                     boolean finalized, String reason, long createdAtMs) {
        this.generation = generation;
        this.sourceOwner = sourceOwner;
        this.deviceAddress = deviceAddress;
        this.deviceStopRequested = deviceStopRequested;
        this.finalized = finalized;
        this.reason = reason;
        this.createdAtMs = createdAtMs;
    }

    public long getGeneration() { return generation; }
    public TransferOwner getSourceOwner() { return sourceOwner; }
    public String getDeviceAddress() { return deviceAddress; }
    public String getReason() { return reason; }
    public long getCreatedAtMs() { return createdAtMs; }
}
