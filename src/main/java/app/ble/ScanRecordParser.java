package app.ble;

import com.dravelio.glasses.scan.bean.CRPScanRecordInfo;

import java.nio.charset.StandardCharsets;

/**
 * Reads the glasses' firmware type and battery from an advertising record (the binding guide's
 * scan list). The record is a run of AD structures (length, type, data); the glasses' one is the
 * manufacturer-specific structure (type 0xFF): a 2-byte company id, the battery level in percent,
 * then the firmware type in ASCII. JieLi's OTA broadcast (company 0xD605) is skipped.
 */
public final class ScanRecordParser {
    private ScanRecordParser() {
    }

    /**
     * Never null: a record without the glasses' structure (or no record at all) gives battery 0 and
     * no firmware type.
     */
    public static CRPScanRecordInfo parse(byte[] scanRecord) {
        CRPScanRecordInfo info = new CRPScanRecordInfo();
        if (scanRecord == null) {
            return info;
        }
        int offset = 0;
        while (offset < scanRecord.length) {
            int length = scanRecord[offset] & 0xFF;
            // A zero length ends the significant part; a length past the end is malformed.
            if (length == 0 || offset + length + 1 > scanRecord.length) {
                break;
            }
            int type = scanRecord[offset + 1] & 0xFF;
            // Type byte, company id and battery come before the firmware type (-42 is 0xD6).
            if (type == 0xFF && length >= 4 && !(scanRecord[offset + 2] == 5 && scanRecord[offset + 3] == -42)) {
                info.setBattery(scanRecord[offset + 4] & 0xFF);
                int end = offset + length + 1;
                int start = offset + 5;
                while (end > start && scanRecord[end - 1] == 0) {
                    end--;
                }
                info.setFirmwareType(new String(scanRecord, start, end - start, StandardCharsets.US_ASCII).trim());
                break;
            }
            offset += length + 1;
        }
        return info;
    }
}
