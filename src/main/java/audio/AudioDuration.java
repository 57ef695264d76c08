package audio;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/** The length of a recording or audio file, and how the screens show it. */
public final class AudioDuration {
    private AudioDuration() {
    }

    /** The file's duration in milliseconds from its metadata; 0 when it has none. */
    public static long ofFile(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0L : Long.parseLong(duration);
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /** Milliseconds rounded to the nearest whole second, so 59,600 ms counts as a minute. */
    public static long roundToSecond(long millis) {
        return (Math.max(0L, millis) + 500L) / 1000L * 1000L;
    }

    /** The duration of the audio file at this path, in milliseconds. */
    public static long ofPath(String path) {
        return ofFile(new File(path));
    }

    /**
     * How many bars a waveform of this length draws: one per 600 ms below a minute (so the bars
     * keep their spacing and a short clip is a short strip), 100 spread over the width from a
     * minute on.
     */
    public static int waveformBars(long durationMs) {
        if (durationMs >= 60_000L) {
            return 100;
        }
        return (int) Math.max(1L, durationMs / 600L);
    }

    /** "mm:ss", or "HH:mm:ss" from an hour on. */
    public static String format(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        if (seconds >= 3600L) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600L, seconds % 3600L / 60L, seconds % 60L);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }
}
