/*
 * Immutable pair of an update fragment and the upgrade info it should act on, both fixed at
 * construction.
 */
package com.dravelio.glasses.home.setting.firmware.ui;

import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;

public final class FirmwareUpdateArgs {
    public final FirmwareUpdateFragment fragment;
    public final CRPNewFirmwareVersionInfo info;

    public FirmwareUpdateArgs(FirmwareUpdateFragment fragment, CRPNewFirmwareVersionInfo info) {
        this.fragment = fragment;
        this.info = info;
    }
}
