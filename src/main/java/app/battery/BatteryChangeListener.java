package app.battery;

import app.binding.DeviceCache;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.prefs2.PrefsHolder;

import com.dravelio.glasses.conn.listener.CRPBatteryListener;
import com.dravelio.glasses.conn.protos.BatteryInfo;

/**
 * Receives battery events from the glasses, stores the battery level and passes the
 * battery info on to {@link #batteryRepository}.
 */
public final class BatteryChangeListener implements CRPBatteryListener {

    /**
     * Volatile so that a value set on the callback thread is visible to other threads that read
     * it.
     */
    public volatile boolean hasReceivedBattery;
    public final VersionedLiveData batteryRepository = new VersionedLiveData();

    @Override
    public final void onBatteryChange(BatteryInfo batteryInfo) {
        AppLog.logMessage("onBatteryChange: " + batteryInfo.toString());
        hasReceivedBattery = true;
        int batteryLvl = batteryInfo.getLvl();
        // reading the field makes sure DeviceCache is loaded before the level is stored
        VersionedLiveData batteryLiveData = DeviceCache.videoFlag;
        // The level is saved before observers are updated, so an observer that reads the stored
        // battery already sees the new level.
        PrefsHolder.prefs.putInt(batteryLvl, "device_battery");
        batteryRepository.postValue(batteryInfo);
    }
}
