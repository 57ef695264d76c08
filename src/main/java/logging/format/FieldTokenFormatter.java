/*
 * Replaces a placeholder with one of two text arguments: mode 0 selects the fifth, anything else
 * the tag.
 */
package logging.format;

public final class FieldTokenFormatter extends TokenFormatter {
    public final int mode;

    public FieldTokenFormatter(String token, int mode) {
        super(token);
        this.mode = mode;
    }

    @Override
    public final String format2(int level, long time, String message, String tag, String pattern) {
        if (mode == 0) {
            return message.replace(token, pattern);
        }
        return message.replace(token, tag);
    }
}
