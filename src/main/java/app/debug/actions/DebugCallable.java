/*
 * Runs one of two debug jobs as a Callable, and the callers here run it on the io scheduler.
 * Action 0 clears the stabilize failure fields on every stored gallery mapping and returns how
 * many it changed. Any other action looks up the device's last known location, resolves a city
 * name for it, and returns a text for display.
 */
package app.debug.actions;

import android.location.Location;
import android.text.TextUtils;

import app.assistant.CityNameResolver;
import app.assistant.LocationHolder;

import app.avi.util.CommonHelpers;

import app.log.AppLog;

import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMapping;
import com.dravelio.glasses.home.media.stabilize.StabilizeGalleryMappingStore;
import com.dravelio.glasses.home.setting.SettingDebugActivity;

import java.util.concurrent.Callable;

import text.StringUtils;

import text.Strings;

public final class DebugCallable implements Callable {

    /**
     * Selects the branch in call: 0 resets the counters, any other value runs the location lookup.
     */
    public final int action;

    public DebugCallable() {
        this.action = 0;
    }

    /**
     * The activity argument is not stored; this constructor only selects the location lookup.
     */
    public DebugCallable(SettingDebugActivity settingDebugActivity) {
        this.action = 1;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        String result;
        switch (this.action) {
            case 0:
                int defaultValue = SettingDebugActivity.DEFAULT_STATE;
                StabilizeGalleryMappingStore mappingStore = StabilizeGalleryMappingStore.getInstance();
                // The scan and every commit run while holding the store's lock, so other code that
                // locks the same object cannot interleave with the reset.
                synchronized (mappingStore.lock) {
                    int resetCount = 0;
                    for (String key : mappingStore.prefs.getAll().keySet()) {
                        if (key.startsWith("mapping:")) {
                            // The prefix "mapping:" is 8 characters, so a key "mapping:abc" loads
                            // the mapping with id "abc".
                            StabilizeGalleryMapping mapping = mappingStore.loadMapping(key.substring(8));
                            // A mapping that does not load is skipped, as is one whose count and
                            // timestamp are both already zero, so resetCount counts only records
                            // that were actually rewritten.
                            if (mapping != null && (mapping.stabilizeFailureCount != 0 || mapping.lastStabilizeFailureAtMs != 0)) {
                                mapping.stabilizeFailureCount = 0;
                                mapping.lastStabilizeFailureAtMs = 0L;
                                mapping.lastAttemptMode = "";
                                mappingStore.commitMapping(mapping);
                                resetCount++;
                            }
                        }
                    }
                    AppLog.logDebug("m", "reset stabilize failure counters, count = " + resetCount);
                    // The boxed count becomes the Single's success value and is shown by
                    // DebugConsumer action 0.
                    return Integer.valueOf(resetCount);
                }
            default:
                int defaultValue2 = SettingDebugActivity.DEFAULT_STATE;
                CityNameResolver resolver = LocationHolder.tracker;
                Location location = resolver.getLastLocation();
                if (location != null) {
                    String longitude = String.valueOf(location.getLongitude());
                    String latitude = String.valueOf(location.getLatitude());
                    long startMillis = System.currentTimeMillis();
                    String cityName = null;
                    // The location is read a second time and the city is resolved from this read;
                    // if it is null, cityName stays null and the not-found text is returned.
                    Location currentLocation = resolver.getLastLocation();
                    if (currentLocation == null) {
                        CommonHelpers.logVerbose("getCityName location is null");
                    } else {
                        cityName = resolver.resolveCityName(currentLocation);
                    }
                    CommonHelpers.logVerbose("getCityName cost: " + (System.currentTimeMillis() - startMillis) + "ms");
                    if (TextUtils.isEmpty(cityName)) {
                        result = "未获取到城市名";
                    } else {
                        result = Strings.concat("当前定位城市：    ", cityName);
                    }
                    // The log line pairs the resolved city with the coordinates taken from the
                    // first location read.
                    AppLog.logInfoDefault(StringUtils.concatToBuilder("SettingDebugActivity, cityName = ", cityName, "; longitude = ", longitude, "; latitude = ").append(latitude).toString());
                    return result;
                }
                return "定位失败";
        }
    }
}
