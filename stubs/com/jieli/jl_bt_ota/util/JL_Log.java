// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): the SDK's log, to Android's log under the caller's tag.
package com.jieli.jl_bt_ota.util;

import android.util.Log;

public class JL_Log {
    public static void d(String tag, String method, String message) {
        Log.d(tag, method + ": " + message);
    }

    public static void i(String tag, String method, String message) {
        Log.i(tag, method + ": " + message);
    }

    public static void w(String tag, String method, String message) {
        Log.w(tag, method + ": " + message);
    }

    public static void e(String tag, String method, String message) {
        Log.e(tag, method + ": " + message);
    }
}
