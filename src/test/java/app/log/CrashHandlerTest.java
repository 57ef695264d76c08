/*
 * Checks what AppLog and CrashHandler write to the single log file under files/appLog. One test
 * logs a debug entry and an error entry; the other passes a crash through CrashHandler and expects
 * both a log entry and the hand-off to the previous handler.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import logging.LogSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's log: entries go to the day's file in files/appLog, a crash with its stack trace. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void entriesAreWrittenToTheAppLogFile() throws Exception {
        AppLog.logMessage("glasses found");
        AppLog.logError("BLE", "link lost");

        String log = todaysLog();
        // (?s) lets .* cross newlines. The entry must carry a millisecond timestamp, level letter
        // D and tag Glasses.
        assertTrue(log, log.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} D/Glasses: glasses found\n.*"));
        assertTrue(log, log.contains(" E/BLE: link lost\n"));
    }

    @Test
    public void aCrashIsLoggedThenHandedToThePreviousHandler() throws Exception {
        AtomicReference<Throwable> handed = new AtomicReference<>();
        Thread thread = new Thread("worker-7");
        IllegalStateException crash = new IllegalStateException("boom");

        // The lambda plays the previously installed handler and records what it receives.
        new CrashHandler((t, e) -> handed.set(e)).uncaughtException(thread, crash);

        // The very same exception object is forwarded, not a copy or a wrapper.
        assertSame(crash, handed.get());
        String log = todaysLog();
        // The crash is logged under tag CRASH, with a banner and the thread's name on the
        // following lines.
        assertTrue(log, log.contains("E/CRASH: \n========== APP CRASH ==========\nThread      : worker-7"));
        // The stack trace follows the exception's own line.
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom\n\tat "));
    }

    private static String todaysLog() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "appLog");
        // The directory the test reads must be the one LogSetup actually writes to.
        assertEquals(dir, LogSetup.logDir);
        File[] files = dir.listFiles();
        // listFiles returns null for a missing directory, so this throws rather than asserts if
        // nothing was written. Exactly one file must hold all the entries.
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }
}
