/*
 * Receives a VersionInfo response through onDeviceVersion.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.VersionInfo;

public interface CRPDeviceVersionCallback {
    void onDeviceVersion(VersionInfo response);
}
