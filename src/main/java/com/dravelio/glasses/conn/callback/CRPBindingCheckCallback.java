/*
 * Reports the bound state or a failure code, and a missing pairing code falls back to
 * onChecked(false) by default.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPBindingCheckCallback {

    void onChecked(boolean bound);

    /** 设备配对码缺失。默认降级 onChecked(false)。 */
    default void onDevicePairingCodeMissing() {
        onChecked(false);
    }

    void onFailure(int code);
}
