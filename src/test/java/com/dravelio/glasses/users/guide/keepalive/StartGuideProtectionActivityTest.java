/*
 * Walks the keep-alive guide one screen at a time. Each step is built from the intent the step
 * before it started, so the test checks that chain of intents. Settings screens are never shown. A
 * return from them is simulated by pausing and resuming the step, which then checks again for the
 * permission or exemption it asked for. The last step sets a preference flag and starts the use
 * guide.
 */
package com.dravelio.glasses.users.guide.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import app.prefs2.PrefsHolder;

import com.dravelio.glasses.users.guide.GuideOperatingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The keep-alive guide after binding: protection, the auto-start setting, then the use guide. */
@RunWith(RobolectricTestRunner.class)
public class StartGuideProtectionActivityTest {
    /**
     * Takes the oldest started intent not yet read and returns the class name of its target
     * screen.
     */
    private static String nextScreen(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void autoStartStepLeadsToTheUseGuideOnceAllowed() {
        StartGuideProtectionActivity start = Robolectric.buildActivity(StartGuideProtectionActivity.class).setup().get();
        // With no listed brand set, the step after protection is the auto-start setting.
        start.binding.labelView.performClick();
        Intent autoStart = shadowOf(start).getNextStartedActivity();
        assertEquals(SetStartAutoActivity.class.getName(), autoStart.getComponent().getClassName());

        // The controller is kept so the step can be paused and resumed as if coming back from
        // settings.
        ActivityController<SetStartAutoActivity> controller = Robolectric.buildActivity(SetStartAutoActivity.class, autoStart).setup();
        SetStartAutoActivity step = controller.get();
        // The button opens the app's details page in the system settings.
        step.binding.titleText.performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(step).getNextStartedActivity().getAction());

        // Back from the settings without the boot permission: the step asks to check again.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECEIVE_BOOT_COMPLETED");
        // Once the boot permission is granted, the same return passes the check and moves on to
        // the use guide.
        controller.pause().resume();
        assertEquals(GuideOperatingActivity.class.getName(), nextScreen(step));
        assertTrue(((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("first_keep_alieve_guide", false));
        assertTrue(step.isFinishing());
    }

    @Test
    public void lockStepMarksTheGuideDone() {
        // The lock step ends the guide on a single tap, with no settings round trip.
        SetLockAppActivity lock = Robolectric.buildActivity(SetLockAppActivity.class).setup().get();
        lock.binding.titleView.performClick();
        assertEquals(GuideOperatingActivity.class.getName(), nextScreen(lock));
        assertTrue(((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("first_keep_alieve_guide", false));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void onListedBrandsThePowerSaveStepComesFirst() {
        // Setting the build brand makes the protection screen put the power-save step first.
        ShadowBuild.setBrand("xiaomi");
        StartGuideProtectionActivity start = Robolectric.buildActivity(StartGuideProtectionActivity.class).setup().get();
        start.binding.labelView.performClick();
        Intent powerSave = shadowOf(start).getNextStartedActivity();
        assertEquals(SetUnlimitedPowerSaveActivity.class.getName(), powerSave.getComponent().getClassName());

        ActivityController<SetUnlimitedPowerSaveActivity> controller = Robolectric.buildActivity(SetUnlimitedPowerSaveActivity.class, powerSave).setup();
        SetUnlimitedPowerSaveActivity step = controller.get();
        step.binding.titleText.performClick();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(step).getNextStartedActivity().getAction());

        // Back from the settings with the app exempt: the guide goes on to the next step.
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // The app is made exempt under its own package name, which the step checks again on
        // resume.
        shadowOf(power).setIgnoringBatteryOptimizations(step.getPackageName(), true);
        controller.pause().resume();
        // After the exemption the guide goes on to the auto-start step.
        assertEquals(SetStartAutoActivity.class.getName(), nextScreen(step));
        assertTrue(step.isFinishing());
    }
}
