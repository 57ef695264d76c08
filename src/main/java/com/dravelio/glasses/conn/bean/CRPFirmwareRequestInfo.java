/*
 * Holds a mac string and up to three firmware version strings, and reports whether the required
 * ones are empty.
 */
package com.dravelio.glasses.conn.bean;

import android.text.TextUtils;

public class CRPFirmwareRequestInfo {
    private final String mac;
    private final String fw1_ver;
    private final String fw2_ver;
    private final String fw3_ver;

    /**
     * The three-argument form leaves fw3_ver null.
     */
    public CRPFirmwareRequestInfo(String mac, String fw1_ver, String fw2_ver) {
        this(mac, fw1_ver, fw2_ver, null);
    }

    public CRPFirmwareRequestInfo(
            String mac,
            String fw1_ver,
            String fw2_ver,
            String fw3_ver
    ) {
        this.mac = mac;
        this.fw1_ver = fw1_ver;
        this.fw2_ver = fw2_ver;
        this.fw3_ver = fw3_ver;
    }

    /**
     * True if mac or fw1_ver is null or empty, or if requireFw2 is set and fw2_ver is. fw3_ver is
     * never checked. Example: mac "AA", fw1 "1.0" and fw2 null give true only when requireFw2 is
     * true.
     */
    public final boolean isIncomplete(boolean requireFw2) {
        return TextUtils.isEmpty(mac)
                || TextUtils.isEmpty(fw1_ver)
                || requireFw2 && TextUtils.isEmpty(fw2_ver);
    }

    public String getFw1_ver() {
        return fw1_ver;
    }

    public String getFw2_ver() {
        return fw2_ver;
    }

    public String getFw3_ver() {
        return fw3_ver;
    }

    public String getMac() {
        return mac;
    }
}
