package app.avi.util;

import android.util.Log;
import android.widget.TextView;

import io.noties.markwon.Markwon;

/**
 * Static helpers shared across the app: the untagged and tagged log calls, the argument checks
 * of the Long math helpers, and the markdown text binding.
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

    public static void checkRoundingUnnecessary(boolean exact) {
        if (!exact) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
    }
}
