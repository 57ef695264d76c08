/*
 * Drives the use guide from its start page to home. The activity is built, the main looper is
 * drained so navigation settles, and the start fragment is reached through the nav host. A tap on
 * its title view must then start the main screen, record the guide as shown in the app's
 * preferences and finish the guide.
 */
package com.dravelio.glasses.users.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import app.databinding.GuideNavigationBinding;
import app.prefs2.PrefsHolder;
import app.task.AiRuntime;

import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The use guide that ends the first start: its start page, then home. */
@RunWith(RobolectricTestRunner.class)
public class GuideOperatingActivityTest {
    @Test
    public void withoutBannerPagesNextEndsTheGuideAtHome() {
        // No server on this port: nothing the guide loads leaves the machine.
        AiRuntime.controller.config.baseUrlOverride = "http://127.0.0.1:9/";
        GuideOperatingActivity activity = Robolectric.buildActivity(GuideOperatingActivity.class).setup().get();
        // Draining the main looper runs posted navigation and fragment work, so the current
        // destination is settled before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.guideNavigationFragment, activity.navController.getCurrentDestination().getId());
        // The page sits two levels down: the activity's primary navigation fragment is the nav
        // host, and the host's own primary navigation fragment is the page being shown.
        GuideOperatingStartFragment start = (GuideOperatingStartFragment) activity.getSupportFragmentManager()
                .getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
        // Running pending bindings now applies the data binding, so the title view has its click
        // handler before the click below.
        start.binding.executePendingBindings();

        ((GuideNavigationBinding) start.binding).titleView.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The flag is read through the app's own preferences holder, so the test sees the value
        // the guide stored.
        assertTrue(((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("use_guidance_has_shown", false));
        assertTrue(activity.isFinishing());
    }
}
