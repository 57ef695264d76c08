/*
 * Receives a VideoConfig through its only method.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.VideoConfig;

public interface CRPVideoConfigCallback {
    void onVideoConfig(VideoConfig config);
}
