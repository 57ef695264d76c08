package app.protocol;

/**
 * Reads the glasses' little-endian payload fields.
 */
public abstract class PayloadBytes {
    /** The unsigned 32-bit value at offset, least significant byte first. */
    public static long readUInt32(int offset, byte[] bytes) {
        return (bytes[offset] & 0xffL)
                | (bytes[offset + 1] & 0xffL) << 8
                | (bytes[offset + 2] & 0xffL) << 16
                | (bytes[offset + 3] & 0xffL) << 24;
    }
}
