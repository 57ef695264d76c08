/*
 * Replaces a placeholder token with the record's time, formatted by a per-thread SimpleDateFormat
 * that the cache builds lazily from this pattern.
 */
package logging.format;

import java.text.SimpleDateFormat;
import java.util.Date;

import text.Strings;

public final class DateTokenFormatter extends TokenFormatter {
    public final ThreadLocalFormatterCache formatCache = new ThreadLocalFormatterCache(this, 0);
    public final String pattern;

    public DateTokenFormatter(String token, String pattern) {
        super(token);
        this.pattern = pattern;
        // Validate the pattern eagerly
        try {
            ((SimpleDateFormat) formatCache.get()).format(new Date());
        } catch (Exception e) {
            throw new IllegalArgumentException(Strings.concat("Bad date pattern: ", pattern), e);
        }
    }

    @Override
    public final String format2(int level, long time, String message, String tag, String pattern) {
        String formatted = ((SimpleDateFormat) formatCache.get()).format(new Date(time));
        // String.replace substitutes every occurrence of the token, not only the first.
        return message.replace(token, formatted);
    }
}
