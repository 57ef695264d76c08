/*
 * Holds one FirmwareUpdateFragment reference that is set at construction and never reassigned.
 */
package com.dravelio.glasses.home.setting.firmware.ui;

public final class FirmwareUpdateRef {

    public final FirmwareUpdateFragment fragment;

    public FirmwareUpdateRef(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }
}
