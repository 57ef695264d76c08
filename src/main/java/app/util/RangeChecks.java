package app.util;

import log.Logger;

/**
 * Reports a setting value outside the range the glasses accept; the caller then sends nothing.
 */
public final class RangeChecks {
    private RangeChecks() {
    }

    public static void reportOutOfRange(int value, String message) {
        Logger.warn(message + value);
    }
}
