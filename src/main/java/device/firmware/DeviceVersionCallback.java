package device.firmware;

import app.binding.BleSessionHolder;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.conn.callback.CRPDeviceVersionCallback;
import com.dravelio.glasses.conn.protos.VersionInfo;

/**
 * Stores the firmware versions of the active generation on a valid session (the main firmware and
 * the Allwinner one, and the hash and serial number the device information page shows), marks each
 * awaited type as in, then requests a firmware check.
 */
public final class DeviceVersionCallback implements CRPDeviceVersionCallback {
    public final FirmwareUpdateChecker versionState;
    public final int generation;
    public final String address;
    public final long sessionId;

    public DeviceVersionCallback(FirmwareUpdateChecker versionState, int generation, String address, long sessionId) {
        this.versionState = versionState;
        this.generation = generation;
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public void onDeviceVersion(VersionInfo response) {
        synchronized (versionState) {
            if (response == null || generation != versionState.activeGeneration
                    || !BleSessionHolder.manager.isSessionValid(sessionId, address)) {
                AppLog.logMessage("Ignore stale device version callback, generation=" + generation
                        + ", activeGeneration=" + versionState.activeGeneration
                        + ", bleSessionId=" + sessionId);
                return;
            }
            VersionInfo.VersionType type = response.getType();
            String version = response.getVer();
            AppLog.logInfoDefault("DeviceVersionCallback, type = " + type + ", version = " + version);
            if (type == VersionInfo.VersionType.VerFirmware) {
                PrefsHolder.prefs.putString("device_firmware_version", version);
            } else if (type == VersionInfo.VersionType.VerFirmware1) {
                PrefsHolder.prefs.putString("device_allwinner_firmware_version", version);
            } else if (type == VersionInfo.VersionType.VerGithash) {
                PrefsHolder.prefs.putString("device_firmware_hashcode", version);
            } else if (type == VersionInfo.VersionType.VerSnNumber) {
                PrefsHolder.prefs.putString("device_serial_number", version);
            }
            versionState.pendingVersionTypes.remove(type);
            versionState.requestFirmwareCheck(address);
        }
    }
}
