package bitstream;

import java.io.ByteArrayOutputStream;

/**
 * Writes bits most significant first into a growing byte buffer, one byte per eight bits.
 */
public final class BitWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int current;
    private int count;

    public void putBit(int bit) {
        current = (current << 1) | (bit & 1);
        if (++count == 8) {
            out.write(current);
            current = 0;
            count = 0;
        }
    }

    /**
     * Writes the low n bits of value, the highest of them first.
     */
    public void putBits(int value, int n) {
        for (int i = n - 1; i >= 0; i--) {
            putBit(value >>> i);
        }
    }
}
