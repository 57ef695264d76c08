package timer;

import android.os.Handler;
import android.os.SystemClock;

import com.dravelio.glasses.audio.recording.ui.activity.RecordListHolder;

import java.util.Locale;

/**
 * Counts a recording's elapsed time: while running, its tick runnable adds the time since the last
 * tick every second and shows the total through the listener.
 */
public final class DurationTicker {
    public Handler handler;
    public Runnable tickRunnable;
    /** Where the formatted time goes, the record list's screen; null once released. */
    public RecordListHolder listener;
    public long elapsedMillis;
    /** elapsedRealtime of the last tick (or of the start). */
    public long lastTickMillis;
    public boolean isRunning;

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatElapsed(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        long hours = seconds / 3600L;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60L) % 60L, seconds % 60L);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    /** Sets the count to whole seconds, e.g. the glasses' own count of the recording. */
    public void setSeconds(int seconds) {
        elapsedMillis = seconds * 1000L;
        lastTickMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        isRunning = false;
        if (handler != null && tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }
}
