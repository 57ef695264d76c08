package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import app.util4.ImageBackupUtils;

/**
 * The app's checks before it asks for something: runtime permissions, a connected network (a
 * request may go out, or go out again) and the phone's own device id.
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** True when the active network is connected. */
    public static boolean isGranted(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGranted() {
        return isGranted(ImageBackupUtils.appContext);
    }

    /** A failed request is tried again only on a connected network. */
    public static boolean canRetry() {
        return isGranted();
    }

    /** True when every one of the permissions is granted. */
    public static boolean hasPermission(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(ImageBackupUtils.appContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** True when the phone's location service is on (Wi-Fi scans need it). */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    /** The phone's Android id, the device id a request carries when none is set. */
    public static String defaultDeviceId() {
        return Settings.Secure.getString(ImageBackupUtils.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
