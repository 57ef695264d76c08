/*
 * Reports as one boolean whether the device's Bluetooth is enabled.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPDeviceBTEnabledStateCallback {

    void onDeviceBTEnabledState(boolean enabled);
}
