/*
 * Recognizes an OTA loader in a BLE scan record by the MAC it advertises. matchesScanRecord walks
 * the advertising structures and takes the first manufacturer-specific entry with the expected
 * company bytes, one of two markers and a zero byte. It formats the six bytes that follow with
 * formatHex in both orders and compares them with the target address after normalizeMac has put it
 * in upper-case colon form.
 */
package app.ota;

import java.util.Locale;

public abstract class OtaBytes {
    public static final byte[] markerA = new byte[] { 65, 84, 79, 76, 74 };    // "ATOLJ"
    public static final byte[] markerB = new byte[] { 74, 76, 79, 84, 65 };    // "JLOTA"

    /**
     * 格式化十六进制字符串，支持正逆序输出
     */
    public static String formatHex(final byte[] data, final boolean reverse) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0, n = data.length; i < n; i++) {
            final int idx = reverse ? n - 1 - i : i;
            if (i > 0) sb.append(':');
            final int unsigned = data[idx] & 0xFF;
            sb.append(String.format(Locale.US, "%02X", unsigned));
        }

        return sb.toString();
    }

    public static boolean matchesScanRecord(final String mac, final byte[] scanRecord) {
        // Null or empty input, or an address normalizeMac rejects, never matches.
        if (scanRecord == null || mac == null || mac.length() == 0) {
            return false;
        }

        // 规范化 MAC 地址格式
        final String normalized = normalizeMac(mac);
        if (normalized == null) {
            return false;
        }

        ReleaseInfo info = null;
        int offset = 0;
        // 遍历扫描记录，取第一条有效的 OTA 广播数据
        while (offset < scanRecord.length) {
            // Each structure is a length byte followed by that many bytes, the first being the
            // type; a length of 0 or one that runs past the array ends the walk.
            final int length = scanRecord[offset] & 0xFF;
            if (length == 0) break;         // 长度为0，结束
            if (offset + length + 1 > scanRecord.length || length < 1) break;   // 长度无效

            // 获取广播类型
            final int type = scanRecord[offset + 1] & 0xFF;

            // 只处理 Manufacturer Specific (0xFF) 类型
            if (type == 0xFF) {
                // Data after the type byte must hold at least 14 bytes (2 company, 5 marker, 1
                // zero, 6 address), i.e. a length byte of at least 15, so offset + 15 stays inside
                // this structure.
                final int adjustedDataLength = length - 1;
                // 验证数据长度和厂商 ID (0x05, 0xD6)
                if (adjustedDataLength >= 14 && scanRecord[offset + 2] == 5 && scanRecord[offset + 3] == -42) {
                    final int markerStart = offset + 4;

                    // 验证标记 A (ATOLJ)
                    boolean valid = true;
                    for (int i = 0; i < 5; i++) {
                        if (scanRecord[markerStart + i] != markerA[i]) {
                            valid = false;
                            break;
                        }
                    }

                    // 如果标记 A 失败，验证标记 B (JLOTA)
                    if (!valid) {
                        valid = true;
                        for (int i = 0; i < 5; i++) {
                            if (scanRecord[markerStart + i] != markerB[i]) {
                                valid = false;
                                break;
                            }
                        }
                    }

                    // 检查保留字节
                    if (valid && scanRecord[offset + 9] == 0) {
                        // 提取 6 字节数据用于 MAC 匹配
                        final byte[] data = new byte[6];
                        System.arraycopy(scanRecord, offset + 10, data, 0, data.length);

                        // Both orders are kept so either byte order matches; e.g. bytes 11 22 33
                        // 44 55 66 yield "11:22:33:44:55:66" and "66:55:44:33:22:11".
                        info = new ReleaseInfo(formatHex(data, false), formatHex(data, true), 0);
                        // Only the first valid entry counts; a later one is never examined, even
                        // when this one does not match.
                        break;
                    }
                }
            }

            // Skips the length byte plus its content.
            offset += length + 1;
        }

        // 尝试正序和逆序的 MAC 匹配
        return info != null && (normalized.equals(info.first) || normalized.equals(info.second));
    }

    /**
     * 规范化 MAC 地址格式
     */
    public static String normalizeMac(final String mac) {
        // Returns the trimmed, upper-cased address only when it is exactly XX:XX:XX:XX:XX:XX with
        // hex digits; e.g. " aa:bb:cc:dd:ee:ff" becomes "AA:BB:CC:DD:EE:FF", while dash-separated
        // or short forms give null.
        if (mac == null || mac.length() == 0) {
            return null;
        }

        final String upper = mac.trim().toUpperCase(Locale.US);
        if (upper.length() != 17) {
            return null;
        }

        // 验证格式：XX:XX:XX:XX:XX:XX
        for (int i = 0; i < upper.length(); i++) {
            final char c = upper.charAt(i);
            // Indices 2, 5, 8, 11 and 14 must be colons; all others hex digits.
            if (i % 3 == 2) {
                if (c != ':') {
                    return null;
                }
            } else if ((c < '0' || c > '9') && (c < 'A' || c > 'F')) {
                return null;
            }
        }

        return upper;
    }
}
