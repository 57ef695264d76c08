// Stand-in for Firebase's FirebaseCommonRegistrar (not served by Maven Central): only the
// value cleaning that the app's library-version report calls.
package com.google.firebase;

public final class FirebaseCommonRegistrar {
    private FirebaseCommonRegistrar() {
    }

    /** A value safe to report: spaces and slashes become underscores. */
    public static String safeValue(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
