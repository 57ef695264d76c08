/*
 * Publishes the device's storage state number from each report; any nonzero state also goes to the
 * dialog logging helper.
 */
package device.firmware;

import app.format.LogFormatter;
import app.live.VersionedLiveData;
import app.log.AppLog;
import com.dravelio.glasses.conn.callback.CRPDeviceStorageInfoCallback;
import com.dravelio.glasses.conn.protos.StorageInfo;

public final class StorageInfoCallback implements CRPDeviceStorageInfoCallback {
    public final VersionedLiveData storageState = new VersionedLiveData(0);

    @Override
    public void onDeviceStorageInfoState(StorageInfo storageInfo) {
        AppLog.logInfoDefault("DeviceStorageInfoCallback, onDeviceStorageInfoState = " + storageInfo);
        // The protocol enum's number is posted as is, so observers get the raw value.
        int number = storageInfo.getState().getNumber();
        storageState.postValue(number);
        // State 0 is only posted. Any other value, for example 2, is posted and also handed to the
        // dialog helper with that number.
        if (number != 0) {
            LogFormatter.logStateDialog(number, "DeviceStorageInfoCallback, show dialog, state = ");
        }
    }
}
