/*
 * Stores each wear-detection report in preferences and posts it. It checks no session itself, so
 * reports that come through the wrapper callback are filtered first.
 */
package device.firmware;

import app.live.VersionedLiveData;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.conn.callback.CRPWearCheckCallback;

public final class WearCheckState implements CRPWearCheckCallback {
    /**
     * Starts false until the first report arrives.
     */
    public final VersionedLiveData wearState = new VersionedLiveData(false);

    @Override
    public void onWearCheckState(boolean isOpen) {
        AppLog.logInfoDefault("CRPCallback, queryWearCheckState onChanged isOpen = " + isOpen);
        PrefsHolder.prefs.putBoolean("device_wear_detection_state", isOpen);
        wearState.postValue(isOpen);
    }
}
