/*
 * Singleton that forwards getVersion to SdkCompat, so callers can reach it through an instance.
 */
package app.version;

import app.callback.SdkCompat;

public final class VersionInfoA {
    public static final VersionInfoA INSTANCE;

    static {
        VersionInfoA versionInfoA;
        // Created once, during class initialization.
        INSTANCE = versionInfoA = new VersionInfoA();
    }

    public final int getVersion() {
        return SdkCompat.getVersion();
    }
}
