/*
 * Reports the wear check state as the boolean isOpen.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPWearCheckCallback {

    void onWearCheckState(boolean isOpen);
}
