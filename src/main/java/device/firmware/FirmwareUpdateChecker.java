package device.firmware;

import app.binding.DeviceCache;
import app.log.AppLog;

import com.dravelio.glasses.conn.protos.VersionInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * One round of version queries after the glasses connect: the round's generation, the firmware
 * versions still awaited and whether the audio version came in. When the round is complete the
 * screens are told the device's versions are fresh, once per round, and the AI init starts.
 */
public final class FirmwareUpdateChecker {
    public int activeGeneration;
    public final Set<VersionInfo.VersionType> pendingVersionTypes = new HashSet<>();
    /** A round is running and has not been reported yet. */
    public boolean pendingRequest;
    /** The round's versions were reported. */
    public boolean requestSent;
    /** The audio version of the round came in. */
    public boolean connected;

    /** Callers hold this checker's lock. */
    public void requestFirmwareCheck(String address) {
        if (!pendingRequest || requestSent || !connected || !pendingVersionTypes.isEmpty()) {
            return;
        }
        pendingRequest = false;
        requestSent = true;
        String version = DeviceCache.getPref("device_firmware_version");
        AppLog.logMessage("Device versions ready, generation=" + activeGeneration + ", version=" + version);
        EventBus.getDefault().post(new DeviceFirmwareVersionEvent(address, version));
        // The AI service's init (its sign-in needs the firmware version) starts for this link.
        app.auth.AuthManager ai = app.auth.AuthManagerHolder.manager;
        ai.handler.post(new app.ai.history.DelayedTask(ai, address, app.binding.BleSessionHolder.manager.currentSessionId(), 4));
    }
}
