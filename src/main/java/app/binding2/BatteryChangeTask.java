/*
 * Delivers a battery update to a CRPBatteryListener when run: it builds a BatteryInfo from the
 * stored charging flag and level, sets voltage, low level and power-off level to 0, and calls
 * onBatteryChange once with it.
 */
package app.binding2;

import com.dravelio.glasses.conn.listener.CRPBatteryListener;
import com.dravelio.glasses.conn.protos.BatteryInfo;

public final class BatteryChangeTask implements Runnable {

    public final CRPBatteryListener listener;
    public final boolean charging;
    public final int level;

    public BatteryChangeTask(CRPBatteryListener callback, boolean crrfreshing, int withParents) {
        this.listener = callback;
        this.charging = crrfreshing;
        this.level = withParents;
    }

    @Override
    public final void run() {

        BatteryInfo build = BatteryInfo.newBuilder()
                .setCharging(charging)
                .setLvl(level)
                .setVolt(0)
                .setLowLvl(0)
                .setPowerOffLvl(0)
                .build();

        listener.onBatteryChange(build);
    }
}
