/*
 * Base for formatters that replace one fixed placeholder token inside a template string.
 */
package logging.format;

public abstract class TokenFormatter {
    public final String token;

    public TokenFormatter(String token) {
        this.token = token;
    }

    public abstract String format2(int level, long time, String message, String tag, String pattern);
}
