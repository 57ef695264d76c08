/*
 * Receives a stabilize task together with whether it ended successfully.
 */
package com.dravelio.glasses.home.media.stabilize;

public interface TaskResultCallback {
    void onResult(StabilizeTask task, boolean success);
}
