// Stand-in for the AMap SDK (com.amap.api, not served by any registry): the map SDK's privacy and key settings.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private static volatile boolean privacyAgreed;
    private static volatile String apiKey;

    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean shown, boolean contains) {
    }

    public static void updatePrivacyAgree(Context context, boolean agreed) {
        privacyAgreed = agreed;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }
}
