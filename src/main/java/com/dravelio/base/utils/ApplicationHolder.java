/*
 * Supplies the process-wide Application and keeps one shared ActivityTracker registered as its
 * lifecycle callbacks. getApp returns the cached instance when set; otherwise it asks the
 * platform's ActivityThread through reflection, caches the result and registers the tracker.
 */
package com.dravelio.base.utils;

import android.app.Application;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ApplicationHolder {

    public static Application application;
    public static final ActivityTracker activityTracker = new ActivityTracker();

    public static Application getApp() {
        if (application != null) return application;
        Application app;
        try {
            // currentActivityThread is static, so it is invoked with a null receiver.
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Method currentMethod = atClass.getMethod("currentActivityThread");
            Object at = currentMethod.invoke(null);
            Method getAppMethod = atClass.getMethod("getApplication");
            Object appObj = getAppMethod.invoke(at);
            if (appObj == null) {
                throw new NullPointerException("u should init first");
            }
            app = (Application) appObj;
        } catch (NoSuchMethodException | IllegalAccessException | ClassNotFoundException | InvocationTargetException e) {
            e.printStackTrace();
            // Reflection failures are reported the same way as a null application, so callers only
            // need to handle NullPointerException.
            throw new NullPointerException("u should init first");
        }
        if (application == null) {
            application = app;
            app.registerActivityLifecycleCallbacks(activityTracker);
        } else {
            // Reached only if another caller stored an application after the first check; a
            // different Application class moves the tracker registration to the new instance and
            // clears its activity list.
            if (app.getClass() != application.getClass()) {
                application.unregisterActivityLifecycleCallbacks(activityTracker);
                activityTracker.activityList.clear();
                application = app;
                app.registerActivityLifecycleCallbacks(activityTracker);
            }
        }
        return app;
    }

}
