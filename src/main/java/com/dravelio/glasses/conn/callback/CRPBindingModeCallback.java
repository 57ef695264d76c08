/*
 * Uses separate methods for V1, for V2 with a BindingCtrl.BindingMode, for legacy, and for an int
 * error code.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.BindingCtrl;

public interface CRPBindingModeCallback {
    void onV1();
    void onV2(BindingCtrl.BindingMode mode);

    void onLegacy();

    void onFailure(int errorCode);
}
