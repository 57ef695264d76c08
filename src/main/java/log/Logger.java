/*
 * Sends messages to the Android log at debug, info, warn or error priority; every method but
 * log(tag, message) uses the fixed TAG.
 */
package log;

import android.util.Log;

/**
 * The app's plain log lines, written under one tag.
 */
public abstract class Logger {
    private static final String TAG = "Logger";

    public static void debug(String message) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Logs exactly as info does.
     */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * The caller's tag replaces TAG here.
     */
    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
