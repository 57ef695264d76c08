/*
 * Decodes a fixed-size device log storage dump into text records and validates device replies to
 * log-storage requests. parseRecords scans the dump at every 4-byte step for a record header. It
 * accepts a record only when its version, sizes, header CRC, trailing magic and text CRC all
 * match, decodes the text as strict UTF-8, and then orders the records by wrapping 32-bit sequence
 * number through RecordSequenceComparator. toText turns the ordered records into one line each,
 * and the little-endian readers are shared helpers.
 */
package app.glasses.log;

import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;
import com.dravelio.glasses.conn.protos.LogStorageAction;
import com.dravelio.glasses.conn.protos.LogStorageStatus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.CRC32;

import lombok.SneakyThrows;

public abstract class LogParser {
    private static final long LOG_MAGIC = 1196379213L;
    private static final int LOG_VERSION = 1;
    private static final long LOG_FR_MAGIC = 1414090051L;
    private static final int RECORD_HEADER_SIZE = 20;
    private static final int MAX_LOG_TEXT_BYTES = 256;
    private static final int LOG_FLAG_TRUNCATED = 1;
    private static final int LOG_FLAG_MULTI_DROPPED = 1 << 1;
    private static final int STORAGE_SIZE_BYTES = 32768;

    public static ArrayList<CRPDeviceLogResult.Record> parseRecords(byte[] bytes) throws LogException {
        // Any dump that is not exactly 32768 bytes is rejected as a protocol error before scanning
        // starts.
        if (bytes.length != STORAGE_SIZE_BYTES) {
            throw new LogException(CRPDeviceLogResult.Reason.PROTOCOL, null);
        }
        ArrayList<CRPDeviceLogResult.Record> records = new ArrayList<>();
        // The header fields read below are laid out as follows: magic at 0, version at 4, flags at
        // 5, header size at 6, text length at 8, record length at 10, sequence at 12 and header
        // CRC at 16. The scan advances by 4 bytes even after it accepts a record.
        for (int offset = 0; offset + RECORD_HEADER_SIZE <= bytes.length; offset += 4) {
            if (readUint32LittleEndian(offset, bytes) != LOG_MAGIC) continue;
            int textLength = readUint16LittleEndian(offset + 8, bytes);
            // header, text, text CRC and trailing magic, rounded up to 4 bytes
            int recordLength = (textLength + 31) & ~3;
            // Example: a text length of 5 gives (5 + 31) & ~3 = 36, which is 20 + 5 + 4 + 4 = 33
            // rounded up. The stored record length must equal this exact value.
            if (bytes[offset + 4] != LOG_VERSION
                    || readUint16LittleEndian(offset + 6, bytes) != RECORD_HEADER_SIZE
                    || textLength > MAX_LOG_TEXT_BYTES
                    || readUint16LittleEndian(offset + 10, bytes) != recordLength
                    || offset + recordLength > bytes.length) {
                continue;
            }
            CRC32 headerCrc = new CRC32();
            // The header CRC covers the first 16 header bytes, which is everything before the CRC
            // field itself.
            headerCrc.update(bytes, offset, 16);
            if (headerCrc.getValue() != readUint32LittleEndian(offset + 16, bytes)
                    || readUint32LittleEndian(offset + RECORD_HEADER_SIZE + 4 + textLength, bytes) != LOG_FR_MAGIC) {
                continue;
            }
            int textOffset = offset + RECORD_HEADER_SIZE;
            CRC32 textCrc = new CRC32();
            textCrc.update(bytes, textOffset, textLength);
            // Records flagged as having dropped entries are skipped even when both CRCs match.
            if (textCrc.getValue() != readUint32LittleEndian(textOffset + textLength, bytes)
                    || (bytes[offset + 5] & LOG_FLAG_MULTI_DROPPED) != 0) {
                continue;
            }
            String text;
            try {
                // The strict decoder reports bad bytes rather than replacing them. One undecodable
                // record aborts the whole parse with a UTF8 reason instead of being skipped.
                text = StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes, textOffset, textLength))
                        .toString();
            } catch (CharacterCodingException e) {
                throw new LogException(CRPDeviceLogResult.Reason.UTF8, null);
            }
            records.add(new CRPDeviceLogResult.Record(
                    offset,
                    readUint32LittleEndian(offset + 12, bytes),
                    (bytes[offset + 5] & LOG_FLAG_TRUNCATED) != 0,
                    text
            ));
        }
        if (!records.isEmpty()) {
            // A sequence becomes the new base when its 32-bit difference from the current base,
            // read as a signed int, is positive, so wraparound is handled. For example, base
            // 0xFFFFFFF0 and sequence 5 differ by 21 after the int cast, which makes 5 the newer
            // sequence.
            long baseSequence = records.get(0).getSequence();
            for (CRPDeviceLogResult.Record record : records) {
                if ((int) (record.getSequence() - baseSequence) > 0) {
                    baseSequence = record.getSequence();
                }
            }
            records.sort(new RecordSequenceComparator(baseSequence));
        }
        return records;
    }

    public static String toText(ArrayList<CRPDeviceLogResult.Record> records) {
        StringBuilder builder = new StringBuilder();
        for (CRPDeviceLogResult.Record record : records) {
            // Truncated records get a fixed marker prefix. Every record ends with a newline, so an
            // empty list gives an empty string.
            if (record.isTruncated()) builder.append("[日志已截断] ");
            builder.append(record.getText()).append('\n');
        }
        return builder.toString();
    }

    public static int readUint16LittleEndian(int offset, byte[] bytes) {
        // Example: bytes 0x34, 0x12 give 0x1234. Masking each byte stops sign extension.
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
    }

    public static long readUint32LittleEndian(int offset, byte[] bytes) {
        // The mask turns the signed int into an unsigned value from 0 to 4294967295.
        return ByteBuffer.wrap(bytes, offset, 4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getInt() & 0xFFFFFFFFL;
    }

    /**
     * SneakyThrows lets the checked LogException leave without a throws clause, so callers are not
     * forced by the compiler to handle it.
     */
    @SneakyThrows
    public static void checkReply(byte[] reply, LogStorageAction requestAction) {
        LogException replyException;
        boolean validReply = reply != null && reply.length >= 2;
        // A reply must be at least two bytes long, and its first byte must equal the request
        // action number ORed with the REPLY number.
        if (!validReply || (reply[0] & 255) != (requestAction.getNumber() | LogStorageAction.REPLY.getNumber())) {
            throw new LogException(CRPDeviceLogResult.Reason.PROTOCOL, null);
        }

        int replyStatus = reply[1] & 255;
        if (replyStatus == LogStorageStatus.OK.getNumber()) {
            return;
        } else {
            // Status codes unknown to LogStorageStatus count as protocol errors, UNSUPPORTED gets
            // its own reason, and any other non-OK status is a device error. Each of these keeps
            // the raw status as the code.
            LogStorageStatus replyStatusCode = LogStorageStatus.forNumber(replyStatus);
            if (replyStatusCode == null) {
                throw new LogException(CRPDeviceLogResult.Reason.PROTOCOL, replyStatus);
            } else if (replyStatusCode == LogStorageStatus.UNSUPPORTED) {
                replyException = new LogException(CRPDeviceLogResult.Reason.UNSUPPORTED, replyStatus);
            } else {
                replyException = new LogException(CRPDeviceLogResult.Reason.DEVICE, replyStatus);
            }
            throw replyException;
        }
    }
}
