package logging;

import android.content.Context;

import app.common.Logs;

import logging.format.CompositeMessageFormatter;
import logging.format.DateTokenFormatter;
import logging.format.FieldTokenFormatter;
import logging.format.LevelTokenFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Sets up the app's logging once at start, in every process, before anything logs: the Android
 * log, and the app's log files in files/appLog (one a day, which the debug screen zips and shares),
 * each entry a "{d} {l}/{t}: {m}" line.
 */
public final class LogSetup {
    /** The log file folder; null until initLogging, and while it cannot be made. */
    public static volatile File logDir;
    private static final CompositeMessageFormatter LINE = new CompositeMessageFormatter();

    static {
        LINE.formatters = new ArrayList(Arrays.asList(new DateTokenFormatter("{d}", "yyyy-MM-dd HH:mm:ss.SSS"),
                new LevelTokenFormatter("{l}", false), new FieldTokenFormatter("{t}", 1), new FieldTokenFormatter("{m}", 0)));
    }

    private LogSetup() {
    }

    public static void initLogging(Context context) {
        Logs.ensureInitialized();
        File dir = new File(context.getFilesDir(), "appLog");
        logDir = dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /** Appends one entry to the day's file; a write that fails is dropped, as the log must not fail. */
    public static synchronized void write(int level, String tag, String message) {
        File dir = logDir;
        if (dir == null) {
            return;
        }
        long now = System.currentTimeMillis();
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now)) + ".log");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            out.write(LINE.format(level, now, tag, message));
            out.write('\n');
        } catch (IOException e) {
            // The Android log still has the entry.
        }
    }
}
