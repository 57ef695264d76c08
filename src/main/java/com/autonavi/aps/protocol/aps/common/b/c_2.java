/*
 * Encodes values in Protocol Buffers wire format into an in-memory byte buffer: varints, ZigZag
 * ints, field tags, and length-delimited bytes, strings and nested messages. Field writers emit a
 * tag and then the value. Length-delimited writers put the byte count before the bytes, so a
 * nested message is first encoded into its own c_2 to learn its length. a() returns everything
 * written so far.
 */
package com.autonavi.aps.protocol.aps.common.b;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class c_2 {
    private ByteArrayOutputStream a = new ByteArrayOutputStream();

    static {
        Charset.forName("UTF-8");
    }

    // ZigZag-encodes a signed int.
    public static int c(int v) {
        // Example: 1 gives 2, -1 gives 1, and -2 gives 3. The arithmetic shift fills every bit
        // with the sign.
        return (v << 1) ^ (v >> 31);
    }

    /**
     * Non-negative values use the 32-bit varint. Negative ones are sign-extended to 64 bits and
     * take ten bytes; for example, -1 becomes nine 0xFF bytes and then 0x01.
     */
    public void a(int value) {
        if (value >= 0) {
            b(value);
        } else {
            a((long) value);
        }
    }

    // Writes a field tag: the field number followed by the wire type.
    public final void b(int fieldNumber, int wireType) {
        // Example: field 1 with wire type 2 gives the tag byte 0x0A.
        b((fieldNumber << 3) | wireType);
    }

    /**
     * Writes seven bits per byte, low group first, with the high bit set on every byte but the
     * last; 300 becomes 0xAC 0x02. The unsigned shift makes a negative int end after five bytes.
     */
    public final void b(int value) {
        while ((value & ~0x7F) != 0) {
            this.a.write((byte) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        this.a.write((byte) value);
    }

    public final void c(int fieldNumber, int value) {
        b(fieldNumber, 0);
        a(value);
    }

    /**
     * Same scheme over 64 bits; the unsigned shift lets negative values terminate.
     */
    public final void a(long value) {
        while ((-128 & value) != 0) {
            this.a.write((byte) ((((int) value) & 0x7F) | 0x80));
            value >>>= 7;
        }
        this.a.write((byte) ((int) value));
    }

    public final void b(int fieldNumber, long value) {
        b(fieldNumber, 0);
        a(value);
    }

    public final void a(int fieldNumber, byte[] value) {
        b(fieldNumber, 2);
        a(value);
    }

    public final void a(byte[] value) {
        b(value.length);
        this.a.write(value, 0, value.length);
    }

    public final void a(byte[] bytes, int offset, int count) {
        b(count);
        this.a.write(bytes, offset, count);
    }

    public final void a(int fieldNumber, long value) {
        b(fieldNumber, value);
    }

    public final void a(int fieldNumber, String value) {
        b(fieldNumber, 2);
        a(value);
    }

    // Writes the string as length-prefixed UTF-8.
    public final void a(String value) {
        // Three bytes per UTF-16 char always suffice, since a BMP char needs at most three and a
        // surrogate pair needs four bytes for two chars. The first loop copies an ASCII prefix
        // directly, so "ab" keeps length 2.
        int capacity = value.length() * 3;
        byte[] bytes = new byte[capacity];
        int length = value.length();
        int index;
        for (index = 0; index < length && index < capacity; index++) {
            char ch = value.charAt(index);
            if (ch >= '\u0080') {
                break;
            }
            bytes[index] = (byte) ch;
        }
        if (index != length) {
            int position = index;
            for (; index < length; index++) {
                char ch = value.charAt(index);
                if (ch < '\u0080' && position < capacity) {
                    bytes[position] = (byte) ch;
                    position++;
                } else if (ch < '\u0800' && position <= capacity - 2) {
                    // Two-byte form: for U+00E9, 0x3c0 | 3 truncates to 0xC3, and the next byte is
                    // 0xA9.
                    bytes[position] = (byte) ((ch >>> 6) | 0x3c0);
                    bytes[position + 1] = (byte) ((ch & 0x3f) | 0x80);
                    position += 2;
                } else {
                    // Surrogates take the four-byte path; an unpaired or trailing surrogate throws
                    // utf16Length.
                    if (ch >= '\ud800' && '\udfff' >= ch || position > capacity - 3) {
                        if (position <= capacity - 4) {
                            index++;
                            if (index != value.length()) {
                                char low = value.charAt(index);
                                if (Character.isSurrogatePair(ch, low)) {
                                    int codePoint = Character.toCodePoint(ch, low);
                                    bytes[position] = (byte) ((codePoint >>> 18) | 0xf0);
                                    bytes[position + 1] = (byte) (((codePoint >>> 12) & 0x3f) | 0x80);
                                    bytes[position + 2] = (byte) (((codePoint >>> 6) & 0x3f) | 0x80);
                                    bytes[position + 3] = (byte) ((codePoint & 0x3f) | 0x80);
                                    position += 4;
                                    continue;
                                }
                            }
                            throw new RuntimeException("utf16Length");
                        }
                        if ('\ud800' <= ch && ch <= '\udfff') {
                            index++;
                            if (index == value.length() || !Character.isSurrogatePair(ch, value.charAt(index))) {
                                throw new RuntimeException("utf16Length");
                            }
                        }
                        throw new ArrayIndexOutOfBoundsException("Failed writing " + ch + " at index " + position);
                    }
                    // Three-byte form: U+20AC becomes 0xE2 0x82 0xAC.
                    bytes[position] = (byte) ((ch >>> 12) | 0x1e0);
                    bytes[position + 1] = (byte) (((ch >>> 6) & 0x3f) | 0x80);
                    bytes[position + 2] = (byte) ((ch & 0x3f) | 0x80);
                    position += 3;
                }
            }
            length = position;
        }
        // The length prefix is the UTF-8 byte count, not the char count.
        a(bytes, 0, length);
    }

    public final void a(int fieldNumber, b_2 message) {
        b(fieldNumber, 2);
        a(message);
    }

    public final void a(b_2 message) {
        c_2 nested = new c_2();
        message.a(nested);
        // Encoding into a fresh writer first yields the length prefix.
        a(nested.a.toByteArray());
    }

    public byte[] a() {
        return this.a.toByteArray();
    }

    /**
     * d writes an unsigned 32-bit varint and avoids the ten-byte path that a(int) uses for
     * negatives. e applies ZigZag first, so e(5, -1) gives 0x28 0x01.
     */
    public final void d(int fieldNumber, int value) {
        b(fieldNumber, 0);
        b(value);
    }

    public final void e(int fieldNumber, int value) {
        d(fieldNumber, c(value));
    }
}
