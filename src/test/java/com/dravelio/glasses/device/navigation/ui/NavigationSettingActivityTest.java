/*
 * Checks the navigation test settings screen against the stores it writes to. Each test starts
 * from cleared preferences and opens NavigationSettingActivity. The first test toggles mock
 * navigation and sets the fix interval, then selects each of the three provider options. It reads
 * back the preference, MockLocationSource.getMockIntervalMs() and MapProviderOverride.get(). The
 * second test shows that rejected interval input leaves the default in place and writes no
 * preference. In both tests each typed interval is followed by a click on the title before it is
 * read back.
 */
package com.dravelio.glasses.device.navigation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.location.MockLocationSource;
import app.navigation2.MapProvider;
import app.prefs2.PrefsHolder;

import navigation.MapProviderOverride;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The navigation test settings: mock navigation switch, mock fix interval, map provider choice. */
@RunWith(RobolectricTestRunner.class)
public class NavigationSettingActivityTest {
    @Before
    public void clearStoredSettings() {
        // The app's preferences object outlives a test; each test starts from nothing stored.
        ((SharedPreferences) PrefsHolder.prefs.preferences).edit().clear().commit();
    }

    @Test
    public void switchIntervalAndProviderAreStored() {
        NavigationSettingActivity activity = Robolectric.buildActivity(NavigationSettingActivity.class).setup().get();
        SharedPreferences prefs = (SharedPreferences) PrefsHolder.prefs.preferences;
        // Nothing stored: switch off, the default interval shown, provider automatic.
        assertFalse(activity.binding.switchEnable.isChecked());
        // With nothing stored, the field shows the 2000 ms default.
        assertEquals("2000", activity.binding.inputEdit.getText().toString());
        // optionTwo is the automatic choice; selecting it later turns the override back to null.
        assertTrue(activity.binding.optionTwo.isChecked());

        activity.binding.switchEnable.setChecked(true);
        // The switch writes its preference as soon as it changes; no confirm is needed.
        assertTrue(prefs.getBoolean("nav_debug_mock_navigation", false));

        // Surrounding spaces and the leading zero are dropped: " 0200 " is read as 200 and the
        // field is rewritten as "200".
        activity.binding.inputEdit.setText(" 0200 ");
        activity.binding.tvTitle.performClick();
        assertEquals(200L, MockLocationSource.getMockIntervalMs());
        assertEquals("200", activity.binding.inputEdit.getText().toString());

        // optionThree maps to GOOGLE, optionOne to AMAP and optionTwo to no override.
        activity.binding.optionThree.setChecked(true);
        assertEquals(MapProvider.GOOGLE, MapProviderOverride.get());
        activity.binding.optionOne.setChecked(true);
        assertEquals(MapProvider.AMAP, MapProviderOverride.get());
        activity.binding.optionTwo.setChecked(true);
        assertEquals(null, MapProviderOverride.get());

        // The confirm button in the top section closes the screen.
        activity.binding.topSection.confirmButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void intervalOutsideRangeOrNotANumberIsNotSaved() {
        NavigationSettingActivity activity = Robolectric.buildActivity(NavigationSettingActivity.class).setup().get();
        // These are rejected: 49 is below the accepted range, 10001 is above it, and "abc" is not
        // a number.
        for (String bad : new String[] {"49", "10001", "abc"}) {
            activity.binding.inputEdit.setText(bad);
            activity.binding.tvTitle.performClick();
            // After each rejection the interval stays at its 2000 ms default.
            assertEquals(2000L, MockLocationSource.getMockIntervalMs());
            // No preference key is written for rejected input.
            assertFalse(((SharedPreferences) PrefsHolder.prefs.preferences).contains("mock_nav_fix_interval_ms"));
        }
        // The bounds themselves are taken.
        activity.binding.inputEdit.setText("10000");
        activity.binding.tvTitle.performClick();
        // 10000 is accepted, so it is the upper bound.
        assertEquals(10000L, MockLocationSource.getMockIntervalMs());
    }
}
