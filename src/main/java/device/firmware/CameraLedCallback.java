/*
 * Receives camera LED levels for one address and session, and drops any reply whose session is no
 * longer valid. A valid level is stored in preferences. An unsupported reply stores -1 under the
 * same key.
 */
package device.firmware;

import app.binding.DeviceCache;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.conn.callback.CRPCameraLedLevelCallback;

public final class CameraLedCallback implements CRPCameraLedLevelCallback {
    public final String address;
    public final long sessionId;

    public CameraLedCallback(String address, long sessionId) {
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public void onCameraLedLevel(int level) {
        // The session is checked before the level, so stale replies are logged as stale and never
        // reach validation.
        if (!CameraLedSessionGuard.checkSession(sessionId, address, "level")) {
            return;
        }
        // Levels are accepted only if the device cache's index check passes; anything else is
        // logged and left unstored.
        if (!DeviceCache.isValidVideoDurationIndex(level)) {
            AppLog.logWarnDefault("Ignore invalid Camera LED level: " + level);
            return;
        }
        AppLog.logInfoDefault("Camera LED level = " + level);
        if (DeviceCache.isValidVideoDurationIndex(level)) {
            PrefsHolder.prefs.putInt(level, "device_camera_led_level");
        }
    }

    @Override
    public void onUnsupported() {
        if (!CameraLedSessionGuard.checkSession(sessionId, address, "unsupported")) {
            return;
        }
        AppLog.logInfoDefault("Camera LED level is unsupported");
        // -1 serves as the marker that the device lacks this capability.
        PrefsHolder.prefs.putInt(-1, "device_camera_led_level");
    }
}
