package app.keepalive;

import java.util.Locale;

/**
 * Shows a length of time given in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
 */
public abstract class DurationFormatter {
    public static String format(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        long hours = seconds / 3600L;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600L / 60L, seconds % 60L);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    public static String formatDuration(long millis) {
        return format(millis);
    }
}
