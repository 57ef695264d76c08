/*
 * Receives the camera orientation as a single boolean, isInverted.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPCameraOrientationCallback {

    void onCameraOrientation(boolean isInverted);
}
