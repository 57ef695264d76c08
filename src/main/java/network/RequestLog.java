package network;

import android.util.Log;

import java.util.Locale;

/**
 * Log lines of the HTTP cache code, under the "Volley" tag, each prefixed with the thread id.
 */
public final class RequestLog {
    public static final String TAG = "Volley";

    public static String buildMessage(String format, Object... args) {
        String msg = args == null ? format : String.format(Locale.US, format, args);
        return String.format(Locale.US, "[%d] %s", Thread.currentThread().getId(), msg);
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, buildMessage(format, args));
    }
}
