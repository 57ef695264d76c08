package parser;

/**
 * Reads audio samples from a byte array in order: unsigned 8-bit values and little-endian signed
 * 16-bit values, as PCM stores them.
 */
public final class BitReader {
    private final byte[] data;
    private int position;

    public BitReader(byte[] data) {
        this.data = data;
    }

    public int readByte() {
        return data[position++] & 0xFF;
    }

    public int readShort() {
        int low = data[position++] & 0xFF;
        return (short) (low | (data[position++] << 8));
    }
}
