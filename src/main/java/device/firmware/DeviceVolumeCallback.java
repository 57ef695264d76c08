/*
 * Handles one device-volume query reply. Under the shared token's lock it checks that the token
 * still matches this reply's generation, session and address, and that the BLE session is valid. A
 * matching reply clears the token's pending flag and marks the capability as present. It stores
 * the values only when they are in range, then posts a VolumeRange to the token's subject.
 */
package device.firmware;

import devicestate.VolumeRange;
import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.session.ArbiterToken;

import com.dravelio.glasses.conn.callback.CRPDeviceVolumeCallback;

public final class DeviceVolumeCallback implements CRPDeviceVolumeCallback {
    public final ArbiterToken session;
    public final int generation;
    public final String address;
    public final long sessionId;

    public DeviceVolumeCallback(ArbiterToken session, int generation, String address, long sessionId) {
        this.session = session;
        this.generation = generation;
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public void onDeviceVolume(int current, int min, int max) {
        // Holding the token's monitor keeps the match check, the pending reset and the post
        // together as one step.
        synchronized (session) {
            AuthClock manager = BleSessionHolder.manager;
            if (!session.matches(generation, sessionId, address)
                    || !manager.isSessionValid(sessionId, address)) {
                AppLog.logWarnDefault("CRPCallback, "
                        + "ignore stale device volume callback, device=" + address
                        + ", sessionId=" + sessionId
                        + ", currentSessionId=" + manager.currentSessionId());
                return;
            }
            // Cleared as soon as the reply is accepted, so a repeated reply for the same query no
            // longer matches.
            session.pending = false;
            AppLog.logInfoDefault("CRPCallback, queryDeviceVolume onChanged"
                    + " current=" + current + ", min=" + min + ", max=" + max + ", device=" + address
                    + ", sessionId=" + sessionId);
            storage.KeyValueStore prefs = PrefsHolder.prefs;
            prefs.putBoolean("device_enable_device_volume", true);
            // Range check: current 12 with min 0 and max 10 is rejected and nothing is stored. A
            // reply of 5, 0 and 10 stores all three values.
            if (current < min || current > max) {
                AppLog.logTrace("CRPCallback, ignore invalid device volume value");
            } else {
                prefs.putInt(current, "setting_device_alert_sound_volume");
                prefs.putInt(min, "setting_device_alert_sound_volume_min");
                prefs.putInt(max, "setting_device_alert_sound_volume_max");
            }
            ((VersionedLiveData) session.subject).postValue(
                    new VolumeRange(current, min, max, address));
        }
    }
}
