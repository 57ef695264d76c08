/*
 * Reports the camera LED level as an int, and onUnsupported does nothing unless it is overridden.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPCameraLedLevelCallback {

    void onCameraLedLevel(int level);

    default void onUnsupported() {
    }
}
