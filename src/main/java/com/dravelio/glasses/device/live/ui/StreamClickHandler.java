/*
 * Holds the LiveStreamActivity it was created for; that activity places it in binding slot 7.
 */
package com.dravelio.glasses.device.live.ui;

public final class StreamClickHandler {
    public final LiveStreamActivity activity;

    public StreamClickHandler(LiveStreamActivity activity) {
        this.activity = activity;
    }
}
