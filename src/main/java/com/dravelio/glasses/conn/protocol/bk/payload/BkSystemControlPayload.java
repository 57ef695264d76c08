/*
 * Wraps one command string that is serialized under the key ctrl; the CTRL_ constants name the
 * known commands, but the constructor takes any string.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import com.google.gson.annotations.SerializedName;

public class BkSystemControlPayload {
    public static final String CTRL_REBOOT = "reboot";
    public static final String CTRL_SHUTDOWN = "shutdown";
    public static final String CTRL_FACTORY_RESET = "factory_reset";

    @SerializedName("ctrl")
    private final String ctrl;

    public BkSystemControlPayload(String ctrl) {
        this.ctrl = ctrl;
    }
}
