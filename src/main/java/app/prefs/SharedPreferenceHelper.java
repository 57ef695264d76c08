/*
 * Opens a named SharedPreferences file in private mode. It uses the Application cached in
 * MediaUtils.application and, when that is unset, looks up the running Application through
 * ActivityThread by reflection and caches it there. Any failure to find an Application surfaces as
 * a NullPointerException.
 */
package app.prefs;

import app.binding3.MediaUtils;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public final class SharedPreferenceHelper {
    public static final HashMap cache = new HashMap();

    public SharedPreferenceHelper(String name) {
        Context context = MediaUtils.application;
        if (context == null) {
            try {
                // ActivityThread.currentActivityThread() and getApplication() are reached
                // reflectively; static invocation passes null as the receiver.
                Class<?> cls = Class.forName("android.app.ActivityThread");
                Object activityThread = cls.getMethod("currentActivityThread", null).invoke(null, null);
                Object app = cls.getMethod("getApplication", null).invoke(activityThread, null);
                if (app == null) {
                    throw new NullPointerException("u should init first");
                }
                Application application = (Application) app;
                // Storing the looked-up Application lets later constructions skip the reflective
                // lookup.
                MediaUtils.application = application;
                context = application;
            } catch (NoSuchMethodException | IllegalAccessException | ClassNotFoundException | InvocationTargetException e) {
                e.printStackTrace();
                // Every reflective failure is reported as the same NullPointerException as a null
                // Application, so callers see one failure type.
                throw new NullPointerException("u should init first");
            }
        }
        context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
