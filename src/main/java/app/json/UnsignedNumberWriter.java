/*
 * Writes JSON numbers by reading each signed primitive as unsigned. The value becomes its unsigned
 * decimal text and, when hexFormat is true, is emitted as a quoted string; otherwise it is emitted
 * as a bare token.
 */
package app.json;

import app.task.TaggedHolder;

import app.web.ObjectWrapper;

import kotlin.UByte;
import kotlin.UInt;
import kotlin.ULong;
import kotlin.UShort;

public final class UnsignedNumberWriter extends ObjectWrapper {

    public final boolean hexFormat;

    public UnsignedNumberWriter(TaggedHolder writeBridge, boolean z) {
        super(writeBridge);
        this.hexFormat = z;
    }

    @Override
    public final void writeByte(byte b) {
        if (this.hexFormat) {
            UByte.Companion companion = UByte.Companion;
            // Masking with 255 widens the byte without sign extension, so byte -1 becomes 255.
            writeQuotedString(String.valueOf(b & 255));
            return;
        }
        UByte.Companion companion2 = UByte.Companion;
        writeString(String.valueOf(b & 255));
    }

    @Override
    public final void writeInt(int i) {
        if (this.hexFormat) {
            UInt.Companion companion = UInt.Companion;
            // Integer.toUnsignedString reads the bits as unsigned, so -1 prints as 4294967295
            // rather than -1.
            writeQuotedString(Integer.toUnsignedString(i));
            return;
        }
        UInt.Companion companion2 = UInt.Companion;
        writeString(Integer.toUnsignedString(i));
    }

    @Override
    public final void writeLong(long j) {
        if (this.hexFormat) {
            ULong.Companion companion = ULong.Companion;
            // Long -1 is written as 18446744073709551615.
            writeQuotedString(Long.toUnsignedString(j));
            return;
        }
        ULong.Companion companion2 = ULong.Companion;
        writeString(Long.toUnsignedString(j));
    }

    @Override
    public final void writeShort(short s) {
        if (this.hexFormat) {
            UShort.Companion companion = UShort.Companion;
            // Masking with 65535 maps short -1 to 65535.
            writeQuotedString(String.valueOf(s & 65535));
            return;
        }
        UShort.Companion companion2 = UShort.Companion;
        writeString(String.valueOf(s & 65535));
    }
}
