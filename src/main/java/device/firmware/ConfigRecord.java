/*
 * Immutable record of a generation, a session id, an enabled flag and an address; the constructor
 * only copies its four arguments.
 */
package device.firmware;

public final class ConfigRecord {
    public final int generation;
    public final long sessionId;
    public final boolean enabled;
    public final String address;

    public ConfigRecord(int generation, long sessionId, boolean enabled, String address) {
        this.enabled = enabled;
        this.generation = generation;
        this.address = address;
        this.sessionId = sessionId;
    }
}
