/*
 * Reports the MTU after a change as the int realMtu.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPMtuChangeCallback {
    void onMtuChange(int realMtu);
}
