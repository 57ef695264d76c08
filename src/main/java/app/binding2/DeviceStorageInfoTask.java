/*
 * Delivers a storage info result to a storage info callback when run.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPDeviceStorageInfoCallback;
import com.dravelio.glasses.conn.protos.StorageInfo;

public final class DeviceStorageInfoTask implements Runnable {
  public final int mode;

  public final CRPDeviceStorageInfoCallback callback;

  public final StorageInfo info;

  @Override
  public void run() {
    switch (mode) {
      default: {
        if (callback != null) {
          this.callback.onDeviceStorageInfoState(info);
        }
      }
      break;
      // Mode 0 calls the callback without a null check, so it needs a non-null callback; every
      // other mode skips a null one.
      case 0: {
        this.callback.onDeviceStorageInfoState(info);
      }
      break;
    }
  }

  public DeviceStorageInfoTask(
      CRPDeviceStorageInfoCallback callback,
      StorageInfo info, int mode) {
    this.mode = mode;
    this.callback = callback;
    this.info = info;
  }
}
