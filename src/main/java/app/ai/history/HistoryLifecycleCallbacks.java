package app.ai.history;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dravelio.glasses.users.guide.DeviceBindStateHandler;

/**
 * Activity lifecycle hooks the application registers at start. Kind 0 gives every AppCompatActivity
 * its AuthDialogController when it is created, so auth failures show a dialog on whichever screen
 * is in front. Kind 1, registered on every start, gives each one its DeviceBindStateHandler, so the
 * glasses' binding status (confirm on the glasses, recovery, a lost bind) reaches the screen in front.
 */
public final class HistoryLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final int kind;

    public HistoryLifecycleCallbacks(int kind) {
        this.kind = kind;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (kind == 0 && activity instanceof AppCompatActivity) {
            new AuthDialogController((AppCompatActivity) activity);
        } else if (kind == 1 && activity instanceof AppCompatActivity) {
            new DeviceBindStateHandler((AppCompatActivity) activity);
        }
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
    }
}
