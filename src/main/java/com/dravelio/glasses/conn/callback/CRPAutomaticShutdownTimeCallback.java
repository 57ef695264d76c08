/*
 * Reports the automatic shutdown time as an int, and onUnsupported does nothing unless it is
 * overridden.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPAutomaticShutdownTimeCallback {

    void onAutomaticShutdownTime(int time);

    default void onUnsupported() {
    }
}
