// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): small helpers for error callbacks and message text.
package com.jieli.jl_bt_ota.util;

import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;

import java.util.Locale;

public class CommonUtil {
    /** Logs the error under tag and method, then hands it to callback when there is one. */
    public static void callbackError(String tag, String method, IActionCallback<?> callback, BaseError error) {
        JL_Log.e(tag, method, String.valueOf(error));
        if (callback != null) {
            callback.onError(error);
        }
    }

    public static String formatString(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }
}
