/*
 * Read-only result of an upgrade check: the firmware file reference, its MD5, a number, a version
 * string, an upgrade flag and a type. It has no setters or constructor arguments, so its values
 * come from whatever fills the fields directly.
 */
package com.dravelio.glasses.home.setting.firmware.data.bean;

public class NewFirmwareVersionBean {
    private String firmware_file;
    private String firmware_md5;
    private int firmware_num;
    private int firmware_size;
    private String firmware_ver;
    private boolean has_upgrade;
    private int type;

    public final String getFirmwareFile() {
        return this.firmware_file;
    }

    public final String getFirmwareMd5() {
        return this.firmware_md5;
    }

    public final int getFirmwareNum() {
        return this.firmware_num;
    }

    public final String getFirmwareVer() {
        return this.firmware_ver;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean getHasUpgrade() {
        return this.has_upgrade;
    }
}
