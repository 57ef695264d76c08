package app.ota2;

import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;

/**
 * The newest firmware the server offers, tagged with the check request, device address and BLE
 * session it was asked for, so observers drop a result that is no longer theirs.
 */
public final class FirmwareResult {
    public final long requestId;
    public final String deviceAddress;
    public final long sessionId;
    public final CRPNewFirmwareVersionInfo info;

    public FirmwareResult(long requestId, String deviceAddress, long sessionId, CRPNewFirmwareVersionInfo info) {
        this.requestId = requestId;
        this.deviceAddress = deviceAddress;
        this.sessionId = sessionId;
        this.info = info;
    }

    /** Still the latest request, for the same device (any case) and the same BLE session. */
    public boolean matchesSession(long latestRequestId, String address, long currentSessionId) {
        return requestId == latestRequestId
                && FirmwareCheckViewModel.normalizeAddress(deviceAddress).equals(FirmwareCheckViewModel.normalizeAddress(address))
                && sessionId == currentSessionId;
    }
}
