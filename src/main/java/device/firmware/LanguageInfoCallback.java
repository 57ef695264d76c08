/*
 * Listens for language reports from the glasses, caches each non-null one and flips a ready flag.
 * If the device reports the feature unsupported, the connection registry resets the connection.
 */
package device.firmware;

import app.binding.DeviceCache;
import app.bluetooth.BtConnectionRegistry;
import app.live.VersionedLiveData;
import app.log.AppLog;
import com.dravelio.glasses.conn.listener.CRPLanguageInfoCallback;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;

public final class LanguageInfoCallback implements CRPLanguageInfoCallback {
    /**
     * Starts false and is only ever set to true here, never reset.
     */
    public final VersionedLiveData languageReady = new VersionedLiveData(false);

    @Override
    public void onLanguageChange(SetLanguageInfo languageInfo) {
        AppLog.logInfoDefault("DeviceLanguageInfoCallback, info = " + languageInfo);
        // A null report is logged but changes neither the cache nor the flag.
        if (languageInfo != null) {
            DeviceCache.saveLanguage(languageInfo, true);
            languageReady.postValue(true);
        }
    }

    @Override
    public void onUnsupported() {
        AppLog.logInfoDefault("DeviceLanguageInfoCallback, onUnsupported");
        BtConnectionRegistry.manager.resetConnection();
    }
}
