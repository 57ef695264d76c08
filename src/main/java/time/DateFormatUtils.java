package time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them.
 */
public final class DateFormatUtils {
    private DateFormatUtils() {
    }

    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** The day a media item belongs to, as the gallery groups it ("yyyy-MM-dd"). */
    public static String formatDate(long timeMillis) {
        return format(timeMillis, "yyyy-MM-dd");
    }
}
