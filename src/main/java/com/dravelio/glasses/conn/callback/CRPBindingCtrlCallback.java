/*
 * Receives a BindingCtrl.CtrlType response through its only method.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.BindingCtrl;

public interface CRPBindingCtrlCallback {

    void onBindingCtrl(BindingCtrl.CtrlType response);
}
