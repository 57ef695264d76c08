/*
 * Hands back the device ID as a String.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPDeviceIdCallback {
    void onDeviceId(String deviceId);
}
