package app.metadata;

import decoder.MediaPeriodInfo;

/**
 * Adds a timestamp in microseconds; the int argument goes to the superclass unchanged.
 */
public final class TimestampedBuffer extends MediaPeriodInfo {
    public long timestampUs;

    public TimestampedBuffer(int i) {
        super(i);
    }
}
