/*
 * Receives a NewBtState response through its only method.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.NewBtState;

public interface CRPDeviceBTStateCallback {

    void onDeviceBTState(NewBtState response);
}
