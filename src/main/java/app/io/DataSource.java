package app.io;

import java.io.IOException;

/**
 * Reads an image header a byte or a big-endian 16-bit value at a time, and skips ahead.
 */
public interface DataSource {
    int readUnsignedShort() throws IOException;

    short readByte() throws IOException;

    long skip(long count) throws IOException;
}
