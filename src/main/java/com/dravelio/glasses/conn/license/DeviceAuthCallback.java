package com.dravelio.glasses.conn.license;

import app.avi.util.CommonHelpers;
import app.ble.queue.BleCommand;
import app.ble.queue.CommandDispatcher;
import app.ble.queue.CommandPriority;
import com.dravelio.glasses.conn.protos.SlaveLicense;
import license.LicenseHelper;
import packet.PacketBuilder;

/**
 * The activation-code answer for glasses that report no valid licence (SlaveLicense, feature 31):
 * the code the server gives is written back to the glasses as their licence key; a refusal is
 * only logged, and the glasses stay unlicensed.
 */
public final class DeviceAuthCallback implements LicenseCallback {
    public final LicenseHelper helper;
    public final String deviceId;

    public DeviceAuthCallback(LicenseHelper helper, String deviceId) {
        this.helper = helper;
        this.deviceId = deviceId;
    }

    @Override
    public void onSuccess(String response) {
        CommonHelpers.logVerboseTagged("LicenseHelper", "getActivationCode success: deviceId=" + deviceId);
        SlaveLicense license = SlaveLicense.newBuilder()
                .setDeviceId(deviceId)
                .setLicenseKey(response == null ? "" : response.trim())
                .build();
        CommandDispatcher.getInstance().enqueue(new BleCommand(
                PacketBuilder.build(2, 31, license.toByteArray()), 0, CommandPriority.NORMAL));
    }

    @Override
    public void onFailure(String message) {
        CommonHelpers.logErrorTagged("LicenseHelper", "getActivationCode failed: deviceId=" + deviceId + ", " + message);
    }
}
