/*
 * Delivers one battery reading to a listener when run. Mode 0 calls the listener directly, while
 * every other mode skips the call when no listener is set; that includes the mode 1 that
 * ResponseDispatcher passes.
 */
package app.binding2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravelio.glasses.conn.listener.CRPBatteryListener;
import com.dravelio.glasses.conn.protos.BatteryInfo;

/**
 * Dispatches battery updates to a battery listener.
 */
public final class BatteryTask implements Runnable {

    public final int mode;
    public final CRPBatteryListener listener;
    public final BatteryInfo info;

    public BatteryTask(@Nullable CRPBatteryListener listener, @NonNull BatteryInfo info, int mode) {
        this.mode = mode;
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Mode 0 needs a non-null listener, since it is called without a check.
                listener.onBatteryChange(info);
                break;
            default:
                CRPBatteryListener batteryListener = listener;
                if (batteryListener != null) {
                    batteryListener.onBatteryChange(info);
                }
                break;
        }
    }
}
