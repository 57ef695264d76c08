package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.BatteryInfo;

public interface CRPBatteryListener {

    /**
     * Reports the battery info the glasses sent, either on request or when it changes.
     */
    void onBatteryChange(BatteryInfo batteryInfo);
}
