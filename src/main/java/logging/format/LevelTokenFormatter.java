/*
 * Replaces a placeholder with the record's level, as a full name or a single letter.
 */
package logging.format;

public final class LevelTokenFormatter extends TokenFormatter {
    public final boolean uppercase;

    public LevelTokenFormatter(String token, boolean uppercase) {
        super(token);
        this.uppercase = uppercase;
    }

    @Override
    public final String format2(int level, long time, String message, String tag, String pattern) {
        if (uppercase) {
            String result;
            // Levels 2 to 6 follow Android's Log priorities, VERBOSE through ERROR; any other
            // level is written relative to the nearest end of that range.
            switch (level) {
                case 2:
                    result = "VERBOSE";
                    break;
                case 3:
                    result = "DEBUG";
                    break;
                case 4:
                    result = "INFO";
                    break;
                case 5:
                    result = "WARN";
                    break;
                case 6:
                    result = "ERROR";
                    break;
                default:
                    // Example: level 0 gives "VERBOSE-2" and level 7, Log.ASSERT, gives "ERROR+1".
                    if (level < 2) {
                        result = "VERBOSE-" + (2 - level);
                    } else {
                        result = "ERROR+" + (level - 6);
                    }
                    break;
            }
            return message.replace(token, result);
        }
        String result;
        switch (level) {
            case 2:
                result = "V";
                break;
            case 3:
                result = "D";
                break;
            case 4:
                result = "I";
                break;
            case 5:
                result = "W";
                break;
            case 6:
                result = "E";
                break;
            // Same offsets in short form: level 1 gives "V-1" and level 8 gives "E+2".
            default:
                if (level < 2) {
                    result = "V-" + (2 - level);
                } else {
                    result = "E+" + (level - 6);
                }
                break;
        }
        return message.replace(token, result);
    }
}
