/*
 * Response envelope that pairs the result bean with a status string. isOk() is true only when
 * status equals "ok" exactly, case-sensitively.
 */
package com.dravelio.glasses.home.setting.firmware.data.bean;

public class NewFirmwareVersionInfo {
    private NewFirmwareVersionBean data;
    private String status;

    public final NewFirmwareVersionBean getData() {
        return this.data;
    }

    public final boolean isOk() {
        return this.status.equals("ok");
    }
}
