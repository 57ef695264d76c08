package logging;

import android.content.Context;

import app.common.Logs;

/**
 * Sets up the app's logging once at start, in every process, before anything logs.
 */
public final class LogSetup {
    private LogSetup() {
    }

    public static void initLogging(Context context) {
        Logs.ensureInitialized();
    }
}
