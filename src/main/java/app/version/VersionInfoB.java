/*
 * Singleton that forwards getMaxVersion to SdkCompat, so callers can reach it through an instance.
 */
package app.version;

import app.callback.SdkCompat;

public final class VersionInfoB {
    public static final VersionInfoB INSTANCE;

    static {
        VersionInfoB versionInfoB;
        // Created once, during class initialization.
        INSTANCE = versionInfoB = new VersionInfoB();
    }

    public final int getMaxVersion() {
        return SdkCompat.getMaxVersion();
    }
}
