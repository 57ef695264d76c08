/*
 * Has only onSuccess, which takes no arguments, and offers no method for failure.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPShutDownCallback {

    void onSuccess();
}
