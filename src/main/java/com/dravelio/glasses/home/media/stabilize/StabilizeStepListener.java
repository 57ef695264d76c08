/*
 * Contract through which a finished ffmpeg stage reports its message and outcome flag.
 */
package com.dravelio.glasses.home.media.stabilize;

public interface StabilizeStepListener {
    void complete(String resultMessage, boolean fallback);
}
