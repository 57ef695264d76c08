/*
 * Keeps at most one pending media cleanup entry for the whole process in static state. Every
 * change replaces it with a new immutable PendingMediaCleanup that carries the next generation
 * number. record merges into any existing entry and marks it finalized, resetFinalized clears that
 * mark, and bumpGeneration clears the device-stop flag for a matching device. After each change
 * the entry is dropped once it records neither a device stop nor finalization.
 */
package app.device;

/**
 * Stores the latest pending BLE media setup/import cleanup.
 */
public abstract class MediaCleanupTracker {

    public static long nextGeneration = 1L;
    public static PendingMediaCleanup pending;

    /**
     * Merges with any existing entry: for example, an entry with address "A" and stop true,
     * followed by record(owner, "", false, r), gives address "A", stop true, the original
     * createdAtMs and the new reason r.
     */
    public static synchronized void record(TransferOwner sourceOwner,
                                   String deviceAddress,
                                   boolean deviceStopRequested,
                                   String reason) {
        long createdAtMs = System.currentTimeMillis();
        if (pending != null) {
            deviceStopRequested = deviceStopRequested || pending.deviceStopRequested;
            if (deviceAddress == null || deviceAddress.length() == 0) {
                deviceAddress = pending.deviceAddress;
            }
            createdAtMs = pending.createdAtMs;
        }
        pending = new PendingMediaCleanup(nextGeneration++, sourceOwner, deviceAddress,
                deviceStopRequested, true, reason, createdAtMs);
        // record always sets finalized, so this check never drops the entry just built.
        clearIfSettled();
    }

    public static synchronized void resetFinalized() {
        if (pending == null) {
            return;
        }
        pending = new PendingMediaCleanup(nextGeneration++, pending.sourceOwner,
                pending.deviceAddress, pending.deviceStopRequested, false,
                pending.reason, pending.createdAtMs);
        clearIfSettled();
    }

    public static synchronized void bumpGeneration(String deviceAddress) {
        if (pending == null || !matchesDevice(deviceAddress)) {
            return;
        }
        pending = new PendingMediaCleanup(nextGeneration++, pending.sourceOwner,
                pending.deviceAddress, false, pending.finalized,
                pending.reason, pending.createdAtMs);
        clearIfSettled();
    }

    /**
     * An empty or null pending address matches any device; otherwise both addresses must be
     * non-empty and equal. It dereferences pending, so pending must be non-null when it is called.
     */
    public static boolean matchesDevice(String deviceAddress) {
        return pending.deviceAddress == null || pending.deviceAddress.length() == 0
                || (deviceAddress != null && deviceAddress.length() != 0
                && pending.deviceAddress.equals(deviceAddress));
    }

    public static void clearIfSettled() {
        if (pending != null && !pending.deviceStopRequested && !pending.finalized) {
            pending = null;
        }
    }

    public static synchronized PendingMediaCleanup getPending() {
        return pending;
    }

}
