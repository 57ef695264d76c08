/*
 * Builds one log line by starting from the fixed template "{d} {l}/{t}: {m}" and passing it
 * through every token formatter in list order, each replacing its own placeholder.
 */
package logging.format;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class CompositeMessageFormatter implements MessageFormatter {
    public static final Pattern tokenPattern = Pattern.compile("\\{([^{}]*)\\}");
    public ArrayList formatters;

    @Override
    public final String format(int level, long time, String tag, String message) {
        ArrayList formatters = this.formatters;
        String result = "{d} {l}/{t}: {m}";
        int size = formatters.size();
        // Each token formatter replaces its own placeholder in the template
        for (int i = 0; i < size; i++) {
            // The log message goes in as the fifth argument; if its formatter runs before others,
            // placeholders typed inside the message text are replaced too.
            TokenFormatter formatter = (TokenFormatter) formatters.get(i);
            result = formatter.format2(level, time, result, tag, message);
        }
        return result;
    }
}
