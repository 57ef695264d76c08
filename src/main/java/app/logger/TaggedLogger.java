package app.logger;

import android.util.Log;

import logging.LogSetup;

/*
 * Writes to the Android log under one tag, and to the app's log file (logging.LogSetup);
 * priorities are android.util.Log's (3 debug to 6 error).
 */
public final class TaggedLogger {
    /** Longer messages are written in pieces, as the log drops what passes its line limit. */
    private static final int MAX_CHUNK = 4000;

    public final String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    public void log(int priority, String message) {
        print(priority, message == null ? "null" : message);
    }

    public void print(int priority, String message) {
        LogSetup.write(priority, tag, message);
        for (int start = 0; start < message.length() || start == 0; start += MAX_CHUNK) {
            Log.println(priority, tag, message.substring(start, Math.min(message.length(), start + MAX_CHUNK)));
            if (message.isEmpty()) {
                break;
            }
        }
    }
}
