package diagnostics;

import android.util.Log;

/** The media tasks' log lines (timings, summaries). */
public final class MediaLog {
    private MediaLog() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
