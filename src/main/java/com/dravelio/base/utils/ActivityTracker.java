/*
 * Records the app's activities in creation order from lifecycle callbacks; only creation and
 * destruction change the list.
 */
package com.dravelio.base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * Keeps the app's living activities, oldest first, while it is registered on the application.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final LinkedList<Activity> activityList = new LinkedList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Removing first keeps each activity in the list once; a repeated create moves it to the
        // tail, the newest end.
        activityList.remove(activity);
        activityList.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dropping the destroyed activity keeps the list from holding it.
        activityList.remove(activity);
    }
}
