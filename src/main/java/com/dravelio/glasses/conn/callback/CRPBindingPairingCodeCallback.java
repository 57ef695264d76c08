/*
 * Receives a pairing code as an int, or else an int failure code.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPBindingPairingCodeCallback {

    void onPairingCode(int value);

    void onFailure(int code);
}
