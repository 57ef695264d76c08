/*
 * Implements SampleSource over reused fields. allocate builds a direct ByteBuffer, readSample
 * decodes 8-bit, 16-bit or packed 4-bit samples from a BitReader held in data, and poll reads a
 * long[] ring indexed by channels. The translation managers also use an instance as a generation
 * record through matchesFormat and isFormat.
 */
package app.translation2;

import parser.BitReader;
import sample.SampleSource;

import java.nio.ByteBuffer;
import java.util.NoSuchElementException;

public final class SampleBuffer implements SampleSource {

    public int channels;
    public int format;
    public int count;
    public int step;
    public Object data;

    public static SampleBuffer allocate(int length, int encoding, int capacity, int width) {
        int bytesPerSample = capacity * width;
        // Integer division adds half the base size. For example, capacity 100 and width 2 give 200
        // + 50 * 2 = 300 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytesPerSample + (bytesPerSample / 4) * 2);
        SampleBuffer sampleBuffer = new SampleBuffer();
        sampleBuffer.channels = length;
        sampleBuffer.format = encoding;
        sampleBuffer.count = capacity;
        sampleBuffer.step = width;
        sampleBuffer.data = buffer;
        return sampleBuffer;
    }

    @Override
    public int getFormat() {
        return format;
    }

    @Override
    public int getChannels() {
        return -1;
    }

    @Override
    public int readSample() {
        BitReader reader = (BitReader) data;
        if (format == 8) {
            return reader.readByte();
        }
        if (format == 16) {
            return reader.readShort();
        }
        // 4-bit samples: two per byte, high nibble first
        if (count++ % 2 == 0) {
            step = reader.readByte();
            return (step & 0xF0) >> 4;
        }
        return step & 0xF;
    }

    public boolean matchesFormat(int encoding, int fallback) {
        return format == encoding && (String) data != null && count != fallback;
    }

    public boolean isFormat(int encoding) {
        return count == encoding;
    }

    public long poll() {
        if (count == 0) {
            throw new NoSuchElementException();
        }
        long value = ((long[]) data)[channels];
        // step acts as a mask, so the ring length must be a power of two with step one less. With
        // step 7, index 7 wraps to 0.
        channels = (channels + 1) & step;
        --count;
        return value;
    }
}
