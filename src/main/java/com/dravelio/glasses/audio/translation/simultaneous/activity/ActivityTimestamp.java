/*
 * Pairs a SimultaneousDetailActivity with a timestamp that starts at zero.
 */
package com.dravelio.glasses.audio.translation.simultaneous.activity;

/**
 * Each new instance begins with lastTimestamp 0, so the first stored value is whatever its user
 * writes.
 */
public final class ActivityTimestamp {

    public final SimultaneousDetailActivity activity;
    public long lastTimestamp;

    public ActivityTimestamp(SimultaneousDetailActivity activity) {
        this.activity = activity;
        lastTimestamp = 0L;
    }

}
