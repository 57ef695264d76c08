package crash.process;

import app.background.FilterOption;

import app.call.CallStateDispatcher;

import android.content.Context;
import android.util.Log;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

import app.db.dao.ActionTask;

import gyroconfig.ConfigSyncHelper;

/**
 * Code that R8 merged into {@link PlatformInfoProvider}: Crashlytics' development-platform
 * detection (Unity by a string resource, else Flutter by an asset), served by firebase-crashlytics,
 * and a response-body mapper that nothing in the app builds; nothing in the app calls either, so
 * this file stays out of the build (build/excluded.txt).
 */
public final class PlatformInfoProviderLibraryInternals {
    public final String frameworkName;
    public final String frameworkVersion;
    /**
     * Unity is detected first, by a string resource; only if that is absent is Flutter detected,
     * by an asset. If neither matches, both fields stay null.
     */
    public PlatformInfoProviderLibraryInternals(ActionTask analyticsProvider) {
        String storedUnityVersion = null;
        int unityVersionResourceId = FilterOption.getResourceId((Context) analyticsProvider.context, "com.google.firebase.crashlytics.unity_version", "string");
        String platform = null;
        // A resource id of 0 is treated as "no Unity version resource".
        if (unityVersionResourceId != 0) {
            platform = "Unity";
            String s = ((Context) analyticsProvider.context).getResources().getString(unityVersionResourceId);

            String unityVersionMsg = "Unity Editor version is: " + s;
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", unityVersionMsg, null);
            }
            storedUnityVersion = s;
        }
        else {
            if (((Context) analyticsProvider.context).getAssets() != null) {
                try {
                    // Only whether the asset opens matters; the stream is closed at once. An
                    // IOException means not Flutter and leaves platform null.
                    InputStream is = ((Context) analyticsProvider.context).getAssets().open("flutter_assets/NOTICES.Z");
                    if (is != null) {
                        is.close();
                    }
                    platform = "Flutter";
                    String mgs = "Development platform is: Flutter";

                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", mgs, null);
                    }
                } catch (IOException ignored) {
                }
            }
        }
        this.frameworkName = platform;
        // Only the Unity branch sets a version; Flutter leaves it null.
        this.frameworkVersion = storedUnityVersion;
    }

    public Object apply(Object trackingConfig) {
        ConfigSyncHelper helper = new ConfigSyncHelper(18, this, (ResponseBody) trackingConfig, false);
        return new CallStateDispatcher(helper, 0);
    }
}
