/*
 * Both methods take maps from Integer to Boolean, one for the supported checks and one for the
 * check results, and the constants 0 to 6 name the hardware items.
 */
package com.dravelio.glasses.conn.callback;

import java.util.Map;

public interface CRPHardwareCheckCallback {
    int HARDWARE_ACC = 0;

    int HARDWARE_HR_IC = 1;

    int HARDWARE_TEMPERATURE_IC = 2;

    int HARDWARE_WEARING_CHECK = 3;

    int HARDWARE_TOUCH_IC = 4;

    int HARDWARE_COULOMB_METER = 5;

    int HARDWARE_BATTERY_METER = 6;

    void onSupportHardwareCheck(Map<Integer, Boolean> map);


    void onHardwareCheckResult(Map<Integer, Boolean> map);
}
