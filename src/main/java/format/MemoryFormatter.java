package format;

import java.util.Locale;

/**
 * A byte count as text with its unit (B, KB, MB, GB), as the media list shows a file's size.
 */
public final class MemoryFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private MemoryFormatter() {
    }

    /** 512 gives "512B", 1536 gives "1.50KB", 5242880 gives "5.00MB". */
    public static String convertMemoryWithUnit(long size) {
        if (size < 1024) {
            return Math.max(0L, size) + UNITS[0];
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
    }
}
