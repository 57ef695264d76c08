/*
 * Immutable firmware-version request. The constructor takes its arguments in the order address,
 * type, generation, forced, which is not the field order.
 */
package device.firmware;

public final class PendingRequest {
    public final String address;
    public final int versionType;
    public final boolean forced;
    public final int generation;

    public PendingRequest(String address, int versionType, int generation, boolean forced) {
        this.versionType = versionType;
        this.forced = forced;
        this.generation = generation;
        this.address = address;
    }
}
