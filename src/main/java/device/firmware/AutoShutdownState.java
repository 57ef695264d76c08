/*
 * Tracks one outstanding automatic-shutdown query, keyed by generation, BLE session id and
 * normalized address, and accepts only a reply that matches it. A matching reply clears the
 * pending flag, stores the minutes in preferences and publishes them to both live values.
 */
package device.firmware;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.prefs2.PrefsHolder;

import com.dravelio.glasses.conn.callback.CRPAutomaticShutdownTimeCallback;

import java.util.Locale;

public final class AutoShutdownState implements CRPAutomaticShutdownTimeCallback {
    public final VersionedLiveData minutesLive = new VersionedLiveData();
    public final VersionedLiveData configLive = new VersionedLiveData();
    /**
     * Starts empty, with zero minutes and disabled, until a matching reply replaces it.
     */
    public ConfigSnapshot config = new ConfigSnapshot(0, 0, false, "");
    public int generation;
    public long sessionId;
    public String address = "";
    public boolean pending;

    /**
     * Strips colons and dashes, trims and upper-cases, so "aa:bb-cc" becomes "AABBCC"; null
     * becomes "".
     */
    public static String normalizeAddress(String address) {
        if (address == null) {
            return "";
        }
        return address.replace(":", "").replace("-", "").trim().toUpperCase(Locale.US);
    }

    /**
     * Needs a positive generation and a query still pending, so generation 0 never matches. This
     * method takes no lock, so callers hold the monitor.
     */
    public boolean isCurrentMatch(int generation, long sessionId, String address) {
        return generation > 0
                && pending
                && generation == this.generation
                && sessionId == this.sessionId
                && this.address.equals(normalizeAddress(address));
    }

    public synchronized void applyShutdownTime(int generation, int minutes, String address, long sessionId) {
        if (isCurrentMatch(generation, sessionId, address)
                && BleSessionHolder.manager.isSessionValid(sessionId, address)) {
            // Clearing the flag first means a second reply for the same query fails the match and
            // is dropped.
            pending = false;
            config = new ConfigSnapshot(minutes, sessionId, true, normalizeAddress(address));
            DeviceCache.cacheDeviceAddress(address);
            storage.KeyValueStore prefs = PrefsHolder.prefs;
            prefs.putInt(1, "device_auto_power_off_capability");
            prefs.putInt(minutes, "setting_auto_power_off_minutes");
            AppLog.logInfoDefault("CRPCallback, queryAutomaticShutdownTime onChanged minutes = " + minutes);
            minutesLive.postValue(minutes);
            configLive.postValue(config);
            return;
        }
        AppLog.logInfoDefault("Ignore stale automatic shutdown callback, generation=" + generation
                + ", address=" + address + ", sessionId=" + sessionId);
    }

    @Override
    public void onAutomaticShutdownTime(int minutes) {
        int generation;
        String address;
        long sessionId;
        synchronized (this) {
            generation = this.generation;
            address = this.address;
            sessionId = this.sessionId;
        }
        applyShutdownTime(generation, minutes, address, sessionId);
    }
}
