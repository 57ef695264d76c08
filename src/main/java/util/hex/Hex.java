/*
 * Hex encoding and decoding around one shared codec instance. decode hands the whole string to the
 * codec and wraps any exception in a CodecException marked 1. encode turns each byte into two
 * digits from the codec's encoding table, buffers them per chunk, and appends each chunk to the
 * output. It wraps failures with mark 2.
 */
package util.hex;

import encoding.CodecException;

import lut.AuthExecutor;

import java.io.ByteArrayOutputStream;

public abstract class Hex {
    public static final AuthExecutor codec = new AuthExecutor(7);

    /* Decodes a string of hexadecimal digits into bytes; any failure is wrapped in a CodecException. */
    public static byte[] decode(String data) {
        try {
            return codec.decode(data.length(), data);
        } catch (Exception e) {
            throw new CodecException("exception decoding Hex string: " + e.getMessage(), e, 1);
        }
    }

    /* Encodes the first length bytes of data as hexadecimal digits, 36 bytes per chunk. */
    public static byte[] encode(byte[] data, int length) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            AuthExecutor codec = Hex.codec;
            // Each input byte yields two output digits, so a full chunk of 36 bytes needs 72.
            byte[] buffer = new byte[72];
            int index = 0;

            int numLeft = length;
            // A length of 0 returns an empty array. A length beyond data's size fails on the array
            // read and comes back as a CodecException.
            while (numLeft > 0) {
                int len = Math.min(36, numLeft);
                int end = index + len;

                int outputPos = 0;
                for (; index < end; index++) {
                    byte value = data[index];
                    byte[] table = (byte[]) codec.encodingTable;
                    // Masking with 0xff before the shift stops sign extension. For example, byte
                    // 0xA7 (-89) gives high nibble 10 and low nibble 7, which are table[10] and
                    // table[7].
                    buffer[outputPos] = table[(value & 0xff) >>> 4];
                    buffer[outputPos + 1] = table[value & 0xf];
                    outputPos += 2;
                }

                output.write(buffer, 0, outputPos);
                numLeft -= len;
                index = end;
            }
        } catch (Exception e) {
            throw new CodecException("exception encoding Hex string: " + e.getMessage(), e, 2);
        }
        return output.toByteArray();
    }
}
