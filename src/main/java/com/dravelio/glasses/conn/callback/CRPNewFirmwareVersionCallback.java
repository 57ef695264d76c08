/*
 * Signals that the firmware is up to date, or passes a CRPNewFirmwareVersionInfo for a newer
 * version.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;

public interface CRPNewFirmwareVersionCallback {
    void onLatestVersion();

    void onNewVersion(CRPNewFirmwareVersionInfo info);
}
