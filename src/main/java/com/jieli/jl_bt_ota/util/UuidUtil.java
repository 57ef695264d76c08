/*
 * Converts between Bluetooth UUIDs and their short hex forms and names known ones. The read
 * methods recognise UUIDs built on the Bluetooth base UUID by its fixed tail and return a
 * 0x-prefixed short form. The name lookups strip that prefix and match the remaining hex against
 * fixed tables. The to methods go the other way by filling hex digits into the base UUID.
 */
package com.jieli.jl_bt_ota.util;

import android.os.ParcelUuid;

import java.util.Locale;
import java.util.UUID;

/**
 * UUID工具类
 */
@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class UuidUtil {
    // Everything after the first hyphen of the Bluetooth base UUID; a UUID whose tail matches it
    // is treated as a short UUID.
    private static final String defaultUuidSuffix = "0000-1000-8000-00805F9B34FB";

    // Fixes the locale to English so the output does not depend on the device locale.
    private static String format(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    /**
     * 比较两个UUID是否相等
     *
     * @param uuid1 UUID
     * @param uuid2 UUID
     * @return boolean
     */
    public static boolean equalUUID(UUID uuid1, UUID uuid2) {
        // Either argument null gives false, including when both are null.
        if (uuid1 == null || uuid2 == null) return false;
        return uuid1.toString().equalsIgnoreCase(uuid2.toString());
    }

    /**
     * 通过UUID获取到描述的名称
     *
     * @param uuid UUID
     * @return 描述的名称
     */
    public static String getDescriptorName(UUID uuid) {
        // Non-base UUIDs come back in full and null gives an empty string, so both fall to the
        // default case. Example: 00002902-0000-1000-8000-00805f9b34fb reads as 0x2902, becomes
        // 2902 and names the client configuration descriptor.
        String res = read16BitUUID(uuid);
        res = res.replace("0x", "");
        return switch (res) {
            case "2900" -> "Characteristic Extended Properties";
            case "2901" -> "Characteristic User Description";
            case "2902" -> "Client Characteristic Configuration";
            case "2903" -> "Server Characteristic Configuration";
            case "2904" -> "Characteristic Presentation Format";
            case "2905" -> "Characteristic Aggregate Format";
            default -> "Unknown Descriptor";
        };
    }

    /**
     * 通过UUID值获取到的名称
     *
     * @param uuid UUID
     * @return UUID名称
     */
    public static String getUUIDName(UUID uuid) {
        if (uuid == null) {
            return "";
        }
        // Case labels are upper case because read16BitUUID upper-cases the short form; an
        // unmatched UUID returns a label carrying its full string.
        String res = read16BitUUID(uuid);
        res = res.replace("0x", "");
        return switch (res) {
            case "1800" -> "Generic Access Service";
            case "1801" -> "Generic Attribute Profile";
            case "1808" -> "Glucose Service";
            case "1809" -> "Health Thermometer Service";
            case "180A" -> "Device Information Service";
            case "180D" -> "Heart Rate Service";
            case "180F" -> "Battery Service";
            case "1810" -> "Blood Pressure Service";
            case "1811" -> "Alert Notification Service";
            case "1812" -> "Human Interface Device (HID) Service";
            case "1814" -> "Running Speed and Cadence Service";
            case "1816" -> "Cycling Speed and Cadence Service";
            case "181A" -> "Environmental Sensing Service";
            case "1820" -> "Internet Protocol Support Service";
            case "1826" -> "Fitness Machine Service";

            case "1101" -> "Serial Port Profile(SPP)";
            case "1102" -> "LAN Access Using PPP Profile";
            case "1103" -> "Dialup Networking Profile";
            case "1104" -> "IrMC Sync Profile";
            case "1105" -> "Object Push Profile(OPP)";
            case "1106" -> "File Transfer Profile(SPP)";
            case "1107" -> "IrMC Sync Command Profile";
            case "1108" -> "Headset Profile";
            case "1109" -> "Cordless Telephony Profile";
            case "110A" -> "Audio Source Profile";
            case "110B" -> "Advanced Audio Distribution Profile(A2DP)";
            case "110C" -> "Audio/Video Remote Control Target Profile";
            case "110D" -> "Advanced Audio Distribution Profile";
            case "110E" -> "Audio/Video Remote Control Profile(AVRCP)";
            case "110F" -> "Video Conferencing Profile";
            case "1110" -> "Intercom Profile";
            case "1111" -> "Fax Profile";
            case "1112" -> "Headset Audio Gateway Profile";
            case "111E" -> "Heads-Free Profile(HFP)";
            case "111F" -> "Hands-Free Audio Gateway Profile(HFP)";
            case "1124" -> "Human Interface Device Profile(HID)";

            case "2A00" -> "Device Name";
            case "2A01" -> "Appearance";
            case "2A04" -> "Peripheral Preferred Connection Parameters";
            case "2A05" -> "RSSI Characteristic";
            case "2A19" -> "Battery Level";
            case "2A1C" -> "Temperature Measurement";
            case "2A23" -> "System ID";
            case "2A24" -> "Model Number String";
            case "2A25" -> "Serial Number String";
            case "2A26" -> "Firmware Revision String";
            case "2A27" -> "Hardware Revision String";
            case "2A28" -> "Software Revision String";
            case "2A29" -> "Manufacturer Name String";

            case "2A37" -> "Heart Rate Measurement";
            case "2A5B" -> "Cycling Speed and Cadence Measurement";
            case "2A5C" -> "Running Speed and Cadence Measurement";
            default -> "Unknown UUID(" + uuid + ")";
        };
    }

    /**
     * 将16位UUID转换为几乎可读的格式。将去除UUID字符串中不必要的零。
     *
     * @param uuid UUID
     * @return 几乎可读的格式的UUID
     */
    public static String read16BitUUID(UUID uuid) {
        if (uuid == null) {
            return "";
        }
        // Splits at the first hyphen only, so parts[1] is the whole 27-character tail that is
        // compared with the suffix.
        String[] parts = uuid.toString().split("-", 2);
        if (parts.length != 2) {
            return uuid.toString();
        }
        // A UUID outside the base form is returned unchanged; UUID.toString is lower case, which
        // is why the comparison ignores case.
        if (!parts[1].equalsIgnoreCase(defaultUuidSuffix)) {
            return uuid.toString();
        }
        String high = parts[0];
        if (high.length() != 8) {
            return uuid.toString();
        }
        // Keeps only the last four digits, whatever the first four are. Example:
        // 0000180d-0000-1000-8000-00805f9b34fb gives high 0000180d, keeps 180d and returns 0x180D.
        high = high.substring(4); //取最后4个字符
        return format("0x%s", high.toUpperCase(Locale.getDefault()));
    }

    /**
     * 将32位UUID转换为几乎可读的格式。将去除UUID字符串中不必要的零。
     *
     * @param uuid UUID
     * @return 可读的字符串
     */
    public static String read32BitUUID(UUID uuid) {
        if (uuid == null) {
            return "";
        }
        String[] parts = uuid.toString().split("-", 2);
        if (parts.length != 2) {
            return uuid.toString();
        }
        if (!parts[1].equalsIgnoreCase(defaultUuidSuffix)) {
            return uuid.toString();
        }
        String high = parts[0];
        if (high.length() != 8) {
            return uuid.toString();
        }
        // Keeps all eight digits in the lower case of UUID.toString, so the same UUID gives
        // 0x0000180d.
        return format("0x%s", high);
    }

    /**
     * 将UUID字符串转换为uuid
     *
     * @param hexChars 完整的UUID字符串
     * @return uuid
     */
    public static UUID to128BitUUID(String hexChars) {
        // Needs the full hyphenated form; UUID.fromString throws IllegalArgumentException on text
        // it cannot parse.
        return UUID.fromString(hexChars);
    }

    /**
     * 将4个hex char转换为uuid
     *
     * @param hexChars 4个hex char, 例如{@code 6e94}
     * @return uuid
     */
    public static UUID to16BitUUID(String hexChars) {
        // Null or empty input becomes 0000, which gives the base UUID itself. "180d" gives
        // 0000180d-0000-1000-8000-00805F9B34FB, and input that UUID.fromString rejects throws
        // IllegalArgumentException.
        return UUID.fromString(format("0000%s-0000-1000-8000-00805F9B34FB", hexChars == null || hexChars.isEmpty() ? "0000" : hexChars));
    }

    /**
     * 将8个hex char转换为uuid
     *
     * @param hexChars 8个hex char, 例如{@code 6e9411e2}
     * @return UUID
     */
    public static UUID to32BitUUID(String hexChars) {
        // Fills in eight digits the same way: "6e9411e2" becomes
        // 6e9411e2-0000-1000-8000-00805F9B34FB, and null or empty gives the base UUID.
        return UUID.fromString(format("%s-0000-1000-8000-00805F9B34FB", hexChars == null || hexChars.isEmpty() ? "00000000" : hexChars));
    }

    /**
     * 将HexChar字符串转换为ParcelUuid
     *
     * @param uuid UUID字符串
     * @return {@link ParcelUuid}
     */
    public static ParcelUuid toUUID(String uuid) {
        // Chooses by length alone: 4 characters are read as 16-bit, 8 as 32-bit, and any other
        // length as a full UUID string. uuid must not be null, since length() on null throws
        // NullPointerException.
        return switch (uuid.length()) {
            case 4 -> new ParcelUuid(to16BitUUID(uuid));
            case 8 -> new ParcelUuid(to32BitUUID(uuid));
            default -> new ParcelUuid(to128BitUUID(uuid));
        };
    }

}
