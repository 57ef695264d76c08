/*
 * Decoder input buffer that also carries a caller-set timestamp in microseconds.
 */
package app.metadata;

import androidx.media3.decoder.DecoderInputBuffer;

public final class TimestampedBuffer extends DecoderInputBuffer {
    public long timestampUs;

    public TimestampedBuffer(int i) {
        super(i);
    }
}
