/*
 * Tests the settings tab inside MainActivity. It finds the SettingFragment's view, taps rows by
 * their visible text and checks which activity each tap starts. Rows for the glasses' own settings
 * are tested after a device address and name are stored, and the bound glasses' name must then be
 * shown. A row is found by a depth-first text search, and the tap goes to the nearest ancestor
 * that has a click listener.
 */
package app.debug.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prefs2.PrefsHolder;

import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.AboutActivity;
import com.dravelio.glasses.home.setting.HelpActivity;
import com.dravelio.glasses.home.setting.SettingCameraActivity;
import com.dravelio.glasses.home.setting.SettingOtherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The settings tab: its rows open their screens; the glasses' own rows show once glasses are bound. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void theHelpAndAboutRowsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-looper tasks before the tab's views are searched.
        ShadowLooper.idleMainLooper();
        View settings = settingsTab(activity);

        tap(settings, activity.getString(R.string.setting_help));
        // getNextStartedActivity removes the intent it returns, so each check sees the activity
        // started by the tap just before it.
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(settings, activity.getString(R.string.setting_about));
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withBoundGlassesTheirSettingsRowsShowAndOpen() {
        // The address and name are stored before MainActivity is built, so they are in place when
        // the tab is created.
        PrefsHolder.prefs.putString("device_address", "AA:BB:CC:DD:EE:02");
        PrefsHolder.prefs.putString("device_name", "My glasses");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            View settings = settingsTab(activity);
            assertNotNull(find(settings, "My glasses"));

            tap(settings, activity.getString(R.string.setting_other));
            assertEquals(SettingOtherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            tap(settings, activity.getString(R.string.setting_camera_title));
            assertEquals(SettingCameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Runs even when an assertion fails; only the address key is removed.
            PrefsHolder.prefs.remove("device_address");
        }
    }

    /**
     * Returns the root view of the first SettingFragment among the activity's fragments, and fails
     * the test when none has been added.
     */
    private static View settingsTab(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no settings tab");
    }

    /** Taps the row that shows the text: the nearest view round it that takes taps. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // Climbs from the text view to the first ancestor with a click listener; if none has one,
        // the climb reaches a parent that is not a View and the cast throws ClassCastException.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given string, or null. contentEquals compares the characters of any CharSequence, so styled
     * text matches as well.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
