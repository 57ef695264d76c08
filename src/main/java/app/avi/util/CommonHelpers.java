package app.avi.util;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dravelio.glasses.home.media.videobuilder.TripleKey;

import io.noties.markwon.Markwon;
import media.model.ExportRequest;
import media.model.MediaClip;
import media.model.TimelineItem;
import media.model.TrackItem;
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
     * The video builder's export request: each template scene in turn takes the next analysed clip
     * of the type its slot asks for ("any", "image" or "video"; searched from the clip after the
     * last one used, wrapping around, as app.media3.MediaUtils.findMatchingMediaIndex does, which
     * lies outside the growing build), from the scene's source offset for the scene's duration,
     * fitted by the slot's fill mode; the output is 1920x1080, or 1080x1920 for "9:16" (the chosen
     * aspect ratio, else the template's). The filter is the chosen video filter (null for none).
     */
    public static ExportRequest buildTimeline(VideoTemplate template, ArrayList clips, TripleKey filter, boolean preview, String aspectRatio) {
        String ratio = aspectRatio != null ? aspectRatio : template.aspectRatio;
        logDebug("buildTimeline: ratio=" + ratio + ", clips=" + clips.size() + ", preview=" + preview);
        ArrayList<TimelineItem> items = new ArrayList<>();
        int next = 0;
        for (TrackItem scene : template.scenes) {
            int index = -1;
            for (int offset = 0; offset < clips.size() && index < 0; offset++) {
                int candidate = (next + offset) % clips.size();
                String type = scene.fit.mode;
                if (!"image".equals(type) && !"video".equals(type) || type.equals(((MediaClip) clips.get(candidate)).type)) {
                    index = candidate;
                }
            }
            if (index < 0) {
                continue;
            }
            long startMs = scene.placement != null ? scene.placement.offsetX : 0L;
            items.add(new TimelineItem(scene.index, (MediaClip) clips.get(index), startMs, scene.timestamp, scene.fit.background));
            next = index + 1;
        }
        boolean portrait = "9:16".equals(ratio);
        return new ExportRequest(template, items, filter, preview, portrait ? 1080 : 1920, portrait ? 1920 : 1080);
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
