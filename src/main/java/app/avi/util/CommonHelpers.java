package app.avi.util;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dravelio.glasses.home.media.videobuilder.TripleKey;

import io.noties.markwon.Markwon;
import media.model.ExportRequest;
import media.model.VideoTemplate;

import app.func.Callback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Static helpers shared across the app: the untagged and tagged log calls, the argument checks
 * of the Long math helpers, the markdown text and level-indicator bindings, the video builder's
 * export request and an AVI's cover frame.
 */
public final class CommonHelpers {
    public static final String TAG = "Glasses";

    /** When set, verbose and debug lines are printed too. */
    public static volatile boolean debugEnabled;

    /** The app logger handed in at start-up. */
    public static volatile Object logger;

    private CommonHelpers() {
    }

    public static void logVerbose(String message) {
        logVerboseTagged(TAG, message);
    }

    public static void logVerboseTagged(String tag, String message) {
        if (debugEnabled) {
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void logDebug(String message) {
        logDebugTagged(TAG, message);
    }

    public static void logDebugTagged(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        logInfo(message);
    }

    public static void logWarn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        logErrorTagged(TAG, message);
    }

    public static void logErrorTagged(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static long checkNonNegative(long value, String role) {
        if (value < 0) {
            throw new IllegalArgumentException(role + " (" + value + ") must be >= 0");
        }
        return value;
    }

    /** A text view's markdown (a summary, a transcript) rendered by Markwon; null shows nothing. */
    public static void setMarkdownText(TextView view, String markdown) {
        Markwon.create(view.getContext()).setMarkdown(view, markdown == null ? "" : markdown);
    }

    /** A level indicator: the one whose level is the current mode shows selected, the others dimmed. */
    public static void setTintForLevel(View view, int mode, int level) {
        view.setSelected(mode == level);
        view.setAlpha(mode == level ? 1f : 0.4f);
    }

    /**
     * The video builder's export request: the template over the analysed clips with the chosen
     * audio (null for none), for a preview or the export; name only goes to the log. Quality and
     * threads are left at 0, the renderer's defaults.
     */
    public static ExportRequest buildTimeline(VideoTemplate template, ArrayList clips, TripleKey audio, boolean preview, String name) {
        logDebug("buildTimeline: name=" + name + ", clips=" + clips.size() + ", preview=" + preview);
        return new ExportRequest(template, clips, audio, preview, 0, 0);
    }

    /**
     * Counts an AVI's video frames (its movi list's "##dc" and "##db" chunks) up to limit and hands
     * the frame reached, decoded as a bitmap (the glasses record MJPEG), to the callback: the
     * limit-th one, or the last one in a shorter file. Returns the frames counted.
     */
    public static int countFrames(File file, int limit, Callback callback) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[12];
            in.readFully(header);
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII"))) {
                throw new IOException("not a RIFF file");
            }
            int count = 0;
            long frameOffset = -1;
            int frameSize = 0;
            byte[] chunk = new byte[8];
            while (count < limit && in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = (chunk[4] & 0xffL) | (chunk[5] & 0xffL) << 8 | (chunk[6] & 0xffL) << 16 | (chunk[7] & 0xffL) << 24;
                if ("LIST".equals(id) || "RIFF".equals(id)) {
                    // Lists are entered: their chunks follow the 4-byte list type.
                    in.skipBytes(4);
                    continue;
                }
                if (id.endsWith("dc") || id.endsWith("db")) {
                    count++;
                    frameOffset = in.getFilePointer();
                    frameSize = (int) size;
                }
                in.seek(in.getFilePointer() + size + (size & 1));
            }
            if (frameOffset >= 0) {
                byte[] data = new byte[frameSize];
                in.seek(frameOffset);
                in.readFully(data);
                callback.accept(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
            return count;
        }
    }

    public static void checkRoundingUnnecessary(boolean exact) {
        if (!exact) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
    }
}
