/*
 * Keeps session data as files under directories held by a CalroNexManager. Static helpers read and
 * write whole files as UTF-8 and delete lists of files. listSessionFiles merges three directories
 * into one ordered list. listSessionIds returns the session directory names in descending string
 * order. persistEvent writes one encoded event per file, then trims that session's directory down
 * to a configured count, using a per-instance counter to number the event files.
 */
package app.session;

import config.SettingsStore;

import app.background.AnySessionPrefix;
import app.background.CallStateDispatcher;

import app.format.LogFormatter;

import report.SessionEvent;

import lut.SortComparator;

import media.runtime.ColorStops;

import serialization.EventHashComparator;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public final class SessionFileStore {
    private static final String EVENT_THIS_FILE_STARTS_WITH = "event";
    public static final int NUM_NORMAL_EVENTS;
    public static final Charset UTF8;
    public static final EventHashComparator eventTransform;
    public static final SortComparator fileComparator;
    public static final AnySessionPrefix sessionFileFilter;
    /**
     * Starts at 0 for each instance and increments once per persisted event, so file sequence
     * numbers restart with a new store.
     */
    public final AtomicInteger eventCounter;
    public final CalroNexManager fileStore;
    public final CallStateDispatcher settings;
    public final SettingsStore logger;

    static {
        UTF8 = Charset.forName("UTF-8");
        NUM_NORMAL_EVENTS = 15;
        eventTransform = new EventHashComparator();
        fileComparator = new SortComparator(15);
        sessionFileFilter = new AnySessionPrefix(2);
    }

    public SessionFileStore(CalroNexManager fileStore, SettingsStore logger, CallStateDispatcher settings) {
        super();
        this.eventCounter = new AtomicInteger(0);
        this.fileStore = fileStore;
        this.logger = logger;
        this.settings = settings;
    }

    /**
     * The boolean result of delete is not checked, so a file that cannot be removed stays without
     * any signal.
     */
    public static void deleteFiles(List files) {
        for (File file : (List<File>) files) {
            file.delete();
        }
    }

    /**
     * Reads the whole file into memory in 8 KB chunks and decodes it as UTF-8. The loop stops when
     * read returns 0 or -1, and try-with-resources closes the stream on failure too.
     */
    public static String readFile(File file) throws IOException {
        byte[] rawDataBuf = new byte[8192];
        ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream();
        int bytesRead;
        try (FileInputStream fin = new FileInputStream(file)) {
            while ((bytesRead = fin.read(rawDataBuf)) > 0) {
                jsonBytes.write(rawDataBuf, 0, bytesRead);
            }
            return new String(jsonBytes.toByteArray(), UTF8);
        }
    }

    /**
     * FileOutputStream opens without append, so any existing content is replaced. Closing the
     * writer flushes the text.
     */
    public static void writeFile(File file, String json) throws IOException {
        try (OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), UTF8)) {
            fw.write(json);
        }
    }

    /**
     * Files from senary and septenary are sorted together, then quinary files are sorted
     * separately and appended, so quinary entries always come after the others.
     */
    public final ArrayList listSessionFiles() {
        ArrayList listedFiles = new ArrayList();
        CalroNexManager calroNexManager = this.fileStore;
        listedFiles.addAll(
                CalroNexManager.asList(((File) calroNexManager.senary).listFiles())
        );
        listedFiles.addAll(
                CalroNexManager.asList(((File) calroNexManager.septenary).listFiles())
        );
        Collections.sort(listedFiles, fileComparator);
        List otherFiles = CalroNexManager.asList(
                ((File) calroNexManager.quinary).listFiles()
        );
        Collections.sort(otherFiles, fileComparator);
        listedFiles.addAll(otherFiles);
        return listedFiles;
    }

    public final NavigableSet listSessionIds() {
        // TreeSet drops duplicate names and sorts them naturally, and descendingSet reverses that
        // order. For example, ids "a", "c", "b" come back as c, b, a.
        return new TreeSet(CalroNexManager.asList(((File) this.fileStore.quaternary).list())).descendingSet();
    }

    public final void persistEvent(SessionEvent evt, String sessionId, boolean crashed) {
        CalroNexManager calroNexManager = this.fileStore;
        SettingsStore settingsStore = this.logger;
        // Settings are read on every call, so the retention limit follows the current
        // configuration.
        ColorStops sessionSettings = settingsStore.getSettings().sessionData;

        String jsonString = EventHashComparator.encoder.encode(evt);

        // The name is "event" joined with the counter padded to ten digits, plus an underscore
        // when crashed. For example, counter 42 with crashed set gives event0000000042_.
        String eventFileName = LogFormatter.concat(
                EVENT_THIS_FILE_STARTS_WITH,
                String.format(
                        Locale.US,
                        "%010d",
                        this.eventCounter.getAndIncrement()
                ),
                crashed ? "_" : ""
        );
        // A write failure is only logged and not rethrown, so trimming below still runs.
        try {
            File eventFile = calroNexManager.getFileInDirectory(sessionId, eventFileName);
            writeFile(eventFile, jsonString);
        } catch (IOException e) {
            Log.w("FirebaseCrashlytics", "Could not persist event for session " + sessionId, e);
        }

        AnySessionPrefix sessionFilter = new AnySessionPrefix(3);
        File sessionDir = new File((File) calroNexManager.quaternary, sessionId);

        // Creating the directory first means listFiles works on an existing directory, even for a
        // new session.
        sessionDir.mkdirs();

        List sessionFiles = CalroNexManager.asList(
                sessionDir.listFiles(sessionFilter)
        );
        Collections.sort(
                sessionFiles,
                new SortComparator(16)
        );
        // Files are deleted from the front of the sorted list until stopCount or fewer remain. For
        // example, 12 files with stopCount 10 removes the first two and then returns.
        int remainingFiles = sessionFiles.size();
        for (Object fileObj : sessionFiles) {
            File eventFilePath = (File) fileObj;
            if (remainingFiles <= sessionSettings.stopCount) {
                return;
            }
            CalroNexManager.deleteRecursively(eventFilePath);
            remainingFiles--;
        }
    }
}
