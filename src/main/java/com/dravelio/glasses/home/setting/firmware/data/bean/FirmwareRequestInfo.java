/*
 * Holds the device MAC and up to three firmware version strings for an upgrade check request, and
 * decides whether they are complete enough to send.
 */
package com.dravelio.glasses.home.setting.firmware.data.bean;

import app.bluetooth.BtConnectionRegistry;

import android.text.TextUtils;

public class FirmwareRequestInfo {
    private final String mac;
    private final String fw1_ver;
    private final String fw2_ver;
    private final String fw3_ver;

    public FirmwareRequestInfo(String mac, String fw1_ver, String fw2_ver) {
        // The three-argument form leaves fw3_ver null, which isInvalid never looks at.
        this(mac, fw1_ver, fw2_ver, null);
    }

    public FirmwareRequestInfo(String mac, String fw1_ver, String fw2_ver, String fw3_ver) {
        this.mac = mac;
        this.fw1_ver = fw1_ver;
        this.fw2_ver = fw2_ver;
        this.fw3_ver = fw3_ver;
    }

    /**
     * Invalid when mac or fw1_ver is null or empty. fw2_ver is required only when
     * isAllwinnerOptional() returns false. For example, with a MAC, a first version and an empty
     * second version, the request is valid only when Allwinner is optional.
     */
    public final boolean isInvalid() {
        if (TextUtils.isEmpty(mac)) return true;
        if (TextUtils.isEmpty(fw1_ver)) return true;
        return !BtConnectionRegistry.manager.isAllwinnerOptional() && TextUtils.isEmpty(fw2_ver);
    }
}
