/*
 * Describes a firmware update offer: the new version, a download URL, an MD5 value, an OTA type, a
 * firmware type, and whether an upgrade exists. The int codes correspond to the constants declared
 * at the top, but the constructor does not check them, so any int is kept.
 */
package com.dravelio.glasses.conn.bean;

public class CRPNewFirmwareVersionInfo {
    public static final int OTA_TYPE_CLOSE_POPUP = 1;//关闭弹窗升级
    public static final int OTA_TYPE_FORCE = 2;//强制升级
    public static final int OTA_TYPE_PROGRESS = 3;//进度条升级
    public static final int OTA_TYPE_RED_POINT = 4;//小红点升级

    public static final int FIRMWARE_TYPE_JIELI = 1; // 杰理升级
    public static final int FIRMWARE_TYPE_ALLWINNER = 2; // 全志升级
    public static final int FIRMWARE_TYPE_AUDIO = 3; // 数据音频升级

    private String newVersion;
    private String fileUrl;
    private String md5;
    private int otaType;
    private int firmwareType;
    private boolean has_upgrade;

    public CRPNewFirmwareVersionInfo(String newVersion, String fileUrl, String md5, int otaType, int firmwareType, boolean has_upgrade) {
        this.newVersion = newVersion;
        this.fileUrl = fileUrl;
        this.md5 = md5;
        this.otaType = otaType;
        this.firmwareType = firmwareType;
        this.has_upgrade = has_upgrade;
    }

    /**
     * Returns the has_upgrade flag given at construction. The other fields are stored whatever its
     * value.
     */
    public final boolean isUpgradeAvailable() {
        return has_upgrade;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getFirmwareType() {
        return firmwareType;
    }

    public String getMd5() {
        return md5;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public int getOtaType() {
        return otaType;
    }

    /**
     * md5 is left out of this string, while the URL is included.
     */
    @Override
    public final String toString() {
        return "CRPNewFirmwareVersionInfo{" +
                "newVersion='" + newVersion + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", otaType=" + otaType +
                ", firmwareType=" + firmwareType +
                ", has_upgrade=" + has_upgrade +
                '}';
    }
}
