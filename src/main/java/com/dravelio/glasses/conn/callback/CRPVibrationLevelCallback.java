/*
 * Reports the vibration level as a SignalStrength value.
 */
package com.dravelio.glasses.conn.callback;

import app.model.types.SignalStrength;

public interface CRPVibrationLevelCallback {
    void onVibrationLevel(SignalStrength level);
}
