/*
 * Receives whether a finalization step reported that something was updated.
 */
package com.dravelio.glasses.home.media.stabilize;

public interface FinalizeCallback {
    void onFinalized(boolean finalized);
}
