/*
 * Immutable snapshot published by the automatic-shutdown state; its first slot is filled with the
 * reported minutes there.
 */
package device.firmware;

public final class ConfigSnapshot {
    public final int generation;
    public final long sessionId;
    public final boolean enabled;
    public final String address;

    public ConfigSnapshot(int generation, long sessionId, boolean enabled, String address) {
        this.enabled = enabled;
        this.generation = generation;
        this.address = address;
        this.sessionId = sessionId;
    }
}
