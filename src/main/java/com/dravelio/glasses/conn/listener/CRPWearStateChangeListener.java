package com.dravelio.glasses.conn.listener;

/**
 * Told when the glasses are put on or taken off.
 */
public interface CRPWearStateChangeListener {
    void onWearStateChange(boolean wearing);
}
