/*
 * Reports a wear check result to a callback when run: worn is true only for the TypeOn check type,
 * and a null callback is skipped.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPWearCheckCallback;
import com.dravelio.glasses.conn.protos.WearCheck;

public final class WearCheckTask implements Runnable {
  public final CRPWearCheckCallback callback;

  public final WearCheck wearCheck;

  public WearCheckTask(CRPWearCheckCallback callback,
      WearCheck wearCheck) {
    this.callback = callback;
    this.wearCheck = wearCheck;
  }

  @Override
  public void run() {
    if (callback != null) {
      boolean worn = wearCheck.getType() == WearCheck.CheckType.TypeOn;
      callback.onWearCheckState(worn);
    }
  }
}
