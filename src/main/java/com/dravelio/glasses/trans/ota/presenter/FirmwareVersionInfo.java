/*
 * Model of a firmware update check: a status string plus a DataBean with the firmware file, MD5,
 * number, version, upgrade flag and type, all exposed only through getters.
 */
package com.dravelio.glasses.trans.ota.presenter;

import android.text.TextUtils;

public class FirmwareVersionInfo {
    private DataBean data;
    private String status;

    public static class DataBean {
        private String firmware_file;
        private String firmware_md5;
        private int firmware_num;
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

        public final boolean hasUpgrade() {
            return this.has_upgrade;
        }
    }

    /**
     * Returns null when no data was set.
     */
    public final DataBean getData() {
        return this.data;
    }

    /**
     * TextUtils.equals is null-safe, so a missing status gives false. The match is exact and
     * case-sensitive, so OK fails.
     */
    public final boolean isOk() {
        return TextUtils.equals("ok", this.status);
    }
}
