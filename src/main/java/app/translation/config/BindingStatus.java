package app.translation.config;

/**
 * One Bluetooth bond flow (pair preparation, pair, cleanup or clearing the device's bond): its id,
 * the device address as given and normalized, the flow type (1 to 4), what started it, when it
 * started and the BLE session it belongs to.
 */
public final class BindingStatus {
    public final String flowId;
    public final String address;
    public final String normalizedAddress;
    public final int type;
    public final int source;
    public final long startMillis;
    public final long bleSessionId;

    public BindingStatus(String flowId, String address, String normalizedAddress, int type, int source, long startMillis, long bleSessionId) {
        this.flowId = flowId;
        this.address = address;
        this.normalizedAddress = normalizedAddress;
        this.type = type;
        this.source = source;
        this.startMillis = startMillis;
        this.bleSessionId = bleSessionId;
    }
}
