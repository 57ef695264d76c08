// Stand-in for the pay-certification SDK's helpers (the SDK is not served by any registry): the
// application context, an empty-text check and hex dumps of the packets it logs.
package base;

import android.app.ActivityThread;
import android.content.Context;

public final class AppUtils {
    private AppUtils() {
    }

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return builder.toString();
    }
}
