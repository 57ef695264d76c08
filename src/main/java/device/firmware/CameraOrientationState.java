/*
 * Holds the camera orientation request and its result for the shared instance. A report arriving
 * here goes to the per-request callback if one is set; otherwise it is applied against the current
 * BLE session, provided that session is valid. Applying records which address and session the
 * orientation came from, then updates preferences and the video flag.
 */
package device.firmware;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.BtConnectionRegistry;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationCallback;

import java.util.Locale;

public final class CameraOrientationState implements CRPCameraOrientationCallback {
    public boolean pending;
    public int generation;
    public CameraOrientationCallback callback;
    public String pendingAddress;
    public long pendingSessionId;
    public boolean hasOrientation;
    public String orientationAddress;
    public long orientationSessionId;

    /**
     * Same normalization as the other states: "aa:bb-cc" becomes "AABBCC", and null becomes "".
     */
    public static String normalizeAddress(String address) {
        if (address == null) {
            return "";
        }
        return address.replace(":", "").replace("-", "").trim().toUpperCase(Locale.US);
    }

    public void applyOrientation(String address, long sessionId, boolean isPortrait) {
        // Only the bookkeeping fields are set under the lock. The preference writes and live-data
        // posts below run outside it.
        synchronized (this) {
            hasOrientation = true;
            this.orientationAddress = normalizeAddress(address);
            this.orientationSessionId = sessionId;
        }
        AppLog.logMessage("CameraOrientationCallback, onCameraOrientation is portrait : " + isPortrait
                + ", sessionId=" + sessionId);
        // The portrait preference is written only while no connection is active. Enabling video
        // and posting the flag happen in every case.
        if (!BtConnectionRegistry.manager.hasActiveConnection()) {
            PrefsHolder.prefs.putBoolean("setting_video_orientation_is_portrait", isPortrait);
            DeviceCache.videoFlag.postValue(true);
        }
        PrefsHolder.prefs.putBoolean("setting_enable_video_radio", true);
        DeviceCache.videoFlag.postValue(true);
    }

    @Override
    public void onCameraOrientation(boolean isPortrait) {
        CameraOrientationCallback callback;
        // The callback is read under the lock and invoked outside it, because the callback locks
        // this object itself.
        synchronized (this) {
            callback = this.callback;
        }
        if (callback != null) {
            callback.onCameraOrientation(isPortrait);
            return;
        }
        AuthClock manager = BleSessionHolder.manager;
        String address = manager.currentAddress();
        long sessionId = manager.currentSessionId();
        if (!manager.isSessionValid(sessionId, address)) {
            AppLog.logInfoDefault("Ignore camera orientation callback without an active BLE session");
        } else {
            applyOrientation(address, sessionId, isPortrait);
        }
    }
}
