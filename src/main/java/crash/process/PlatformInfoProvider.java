package crash.process;

import app.background.FilterOption;

import app.func.Mapper;

import app.photo.BkPhotoParameter;

import app.call.CallStateDispatcher;

import android.content.Context;
import android.util.Log;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.db.dao.ActionTask;

import gyroconfig.ConfigSyncHelper;

import app.stream.Emitter;

import app.media.MediaSelection;

public final class PlatformInfoProvider implements Mapper, BkPhotoParameter {
    public final String frameworkName;
    public final String frameworkVersion;
    /**
     * Unity is detected first, by a string resource; only if that is absent is Flutter detected,
     * by an asset. If neither matches, both fields stay null.
     */
    public PlatformInfoProvider(ActionTask analyticsProvider) {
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

    public PlatformInfoProvider(String platform, String unityVersion) {
        this.frameworkName = platform;
        this.frameworkVersion = unityVersion;
    }
    @Override
    public Object apply(Object trackingConfig) {
        ConfigSyncHelper helper = new ConfigSyncHelper(18, this, (ResponseBody) trackingConfig, false);
        return new CallStateDispatcher(helper, 0);
    }
    @Override
    public void subscribe(Emitter emitter) {
        // Here frameworkName is used as the output path and frameworkVersion as the input file
        // path, so both must be non-null, since new File(null) throws NullPointerException. An
        // existing output file is deleted first.
        final String filePath = this.frameworkName;
        final File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        final MediaSelection multipart = new MediaSelection(filePath);
        multipart.add(new File(this.frameworkVersion));
        emitter.emit(multipart.result);
    }


}
