/*
 * Checks the app's start under Robolectric. The application comes from the manifest and the launch
 * intent points at the splash. The splash is then built twice in one process: the first time it
 * waits for its button, and the second time it goes straight to the main screen. The main screen's
 * tab bar is searched for each tab's label.
 */
package com.dravelio.glasses.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelio.glasses.BaseApplication;
import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.GuidePowerOnActivity;
import com.dravelio.glasses.users.welcome.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the app starts from its launcher, the splash button leads on, the main screen shows its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsFromLauncherThroughSplashToMainTabs() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this checks what the
        // manifest declares.
        assertTrue(context instanceof BaseApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // First start: the splash waits for its button, which leads on to the power-on guide.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        splash.findViewById(R.id.button_relative_button).performClick();
        // Robolectric records the started intent instead of launching it, so the target is read
        // from the shadow.
        assertEquals(GuidePowerOnActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A later start opens the main screen at once; its tab bar shows home, AI and settings.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // No click happened this time; setup alone started the main screen.
        Intent main = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main activity gets the splash's intent, so it sees whatever extras the splash
        // passed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        View bar = activity.findViewById(R.id.main_tab_bar);
        for (int tab : new int[] {R.string.main_tab_home, R.string.main_tab_ai, R.string.main_tab_settings}) {
            // Each label is looked up by its string resource, so the check holds in any language
            // the resources provide.
            assertTrue(shows(bar, activity.getString(tab)));
        }
    }

    /**
     * Searches depth first for a visible text view with exactly this text. A view under a hidden
     * parent counts as not shown.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
