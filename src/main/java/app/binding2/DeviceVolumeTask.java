/*
 * Reports a volume level to a volume callback when run, with fixed extra arguments chosen by mode.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPDeviceVolumeCallback;

public final class DeviceVolumeTask implements Runnable {
  public final int mode;

  public final CRPDeviceVolumeCallback callback;

  public final int level;

  @Override
  public void run() {
    switch (mode) {
      // Mode 0 passes 0 and 15 and needs a non-null callback; other modes pass 1 and 16 and skip a
      // null one.
      case 0: {
        this.callback.onDeviceVolume(level, 0, 15);
      }
      break;
      default: {
        if (callback != null) {
          this.callback.onDeviceVolume(level, 1, 16);
        }
      }
      break;
    }
  }

  public DeviceVolumeTask(
      CRPDeviceVolumeCallback callback, int level, int mode) {
    this.mode = mode;
    this.callback = callback;
    this.level = level;
  }
}
