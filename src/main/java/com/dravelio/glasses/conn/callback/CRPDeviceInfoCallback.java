/*
 * Reports whether the device info needs an update, and separately whether clearing it succeeded.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPDeviceInfoCallback {

    void onDeviceInfoChange(boolean needUpdate);

    void onClearSuccess(boolean success);

}
