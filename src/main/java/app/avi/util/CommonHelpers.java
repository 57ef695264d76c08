package app.avi.util;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dravelio.glasses.home.media.videobuilder.TripleKey;

import io.noties.markwon.Markwon;
import media.model.ExportRequest;
import media.model.VideoTemplate;

import java.util.ArrayList;

/**
 * Static helpers shared across the app: the untagged and tagged log calls, the argument checks
 * of the Long math helpers, the markdown text and level-indicator bindings and the video builder's
 * export request.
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

    public static void checkRoundingUnnecessary(boolean exact) {
        if (!exact) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
    }
}
