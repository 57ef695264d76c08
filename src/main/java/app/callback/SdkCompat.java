/*
 * Thin static wrappers that call newer Android platform APIs directly, so callers reach SDK
 * extension versions, route discovery preferences, window-insets animation objects and process
 * exit history through one class; the two empty methods do nothing.
 */
package app.callback;

import android.app.ActivityManager;
import android.graphics.Insets;
import android.media.RouteDiscoveryPreference;
import android.os.ext.SdkExtensions;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

import com.google.common.collect.ImmutableList;

import java.util.List;

public abstract class SdkCompat {
    public static void warmUp() {
    }

    public static int getDevExtensionVersion() {
        return SdkExtensions.getExtensionVersion(1000000);
    }

    public static int getRExtensionVersion() {
        // Thirty is the SDK level of Android R, so this reports the extension version installed
        // for R.
        return SdkExtensions.getExtensionVersion(30);
    }

    public static RouteDiscoveryPreference.Builder newDiscoveryPreferenceBuilder(ImmutableList categories) {
        // The false argument turns off active scanning for the given route categories.
        return new RouteDiscoveryPreference.Builder(categories, false);
    }

    public static WindowInsetsAnimation.Bounds newBounds(Insets insets, Insets insets2) {
        return new WindowInsetsAnimation.Bounds(insets, insets2);
    }

    public static WindowInsetsAnimation newInsetsAnimation(int i, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(i, interpolator, durationMillis);
    }

    public static List getProcessExitReasons(ActivityManager activityManager) {
        // A null package and two zero limits ask for every recorded exit of the caller's own
        // package, with no pid filter or count cap.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static void preload() {
    }
}
