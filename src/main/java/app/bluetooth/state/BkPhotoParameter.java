package app.bluetooth.state;

/**
 * One long-bond recovery: the failed flow, the BLE session it failed on, the pair permit it uses,
 * and how many device queries it has made.
 */
public final class BkPhotoParameter {
    public final long bleSessionId;
    public final long startedAtMs;
    public final String flowId;
    public final String permitAddress;
    public final String permitLabel;
    public int attempt;

    public BkPhotoParameter(long bleSessionId, long startedAtMs, String flowId, String permitAddress, String permitLabel) {
        this.bleSessionId = bleSessionId;
        this.startedAtMs = startedAtMs;
        this.flowId = flowId;
        this.permitAddress = permitAddress;
        this.permitLabel = permitLabel;
    }
}
