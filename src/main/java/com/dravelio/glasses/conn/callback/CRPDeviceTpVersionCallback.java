/*
 * Delivers the TP version as an int through its only method.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPDeviceTpVersionCallback {
    void onTpVersion(int tpVersion);
}
