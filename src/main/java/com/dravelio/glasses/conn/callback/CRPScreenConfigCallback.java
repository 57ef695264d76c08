/*
 * Receives a BrightScreenInfo as the screen config.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.BrightScreenInfo;

public interface CRPScreenConfigCallback {
    void onScreenConfig(BrightScreenInfo config);
}
