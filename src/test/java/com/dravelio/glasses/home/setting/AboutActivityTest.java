/*
 * Tests AboutActivity's version label, its two links, and the debug screen reached by tapping the
 * logo. The tap run lives in the static fields clickCount and lastClickTime. The @Before zeroes
 * them, and the second test moves lastClickTime back to fake the passing of time without waiting.
 */
package com.dravelio.glasses.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravelio.glasses.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen: its version, its links, and five quick taps on the logo open the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** The tap run is kept in static fields, which outlive one test. */
    @Before
    public void noTapRun() {
        AboutActivity.clickCount = 0;
        AboutActivity.lastClickTime = 0L;
    }

    @Test
    public void fiveQuickTapsOnTheLogoOpenTheDebugScreen() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V2.6.7_20261113", ((TextView) activity.findViewById(R.id.setting_item_title_text)).getText().toString());
        View logo = activity.findViewById(R.id.setting_item_icon);
        // Taps 1 to 4 start nothing, as the null check below confirms.
        for (int tap = 1; tap < 5; tap++) {
            logo.performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The fifth tap opens SettingDebugActivity.
        logo.performClick();
        assertEquals(SettingDebugActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The run starts again after opening it.
        logo.performClick();
        // The count was reset when the debug screen opened, so the sixth tap counts as 1.
        assertEquals(1, AboutActivity.clickCount);
    }

    @Test
    public void tapsMoreThanThreeSecondsAfterARunsFirstTapStartANewRun() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View logo = activity.findViewById(R.id.setting_item_icon);
        logo.performClick();
        logo.performClick();
        // Moving lastClickTime back by 3100 ms puts the third tap beyond the three-second window.
        // clickCount then restarts at 1 instead of reaching 3.
        AboutActivity.lastClickTime -= 3100L;
        logo.performClick();
        assertEquals(1, AboutActivity.clickCount);
    }

    @Test
    public void theLinksOpenTheUserAgreementAndTheSoftwareLicences() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        activity.findViewById(R.id.rightPanel).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.leftPanel).performClick();
        Intent licences = shadowOf(activity).getNextStartedActivity();
        // rightPanel opens the user agreement with privacy_type 1, and leftPanel opens the
        // licences with 2. A missing extra would read as the default 0 and fail the check.
        assertEquals(1, agreement.getIntExtra("privacy_type", 0));
        assertEquals(2, licences.getIntExtra("privacy_type", 0));
        assertTrue(agreement.getComponent().getClassName().endsWith("PrivacyActivity"));

        // confirmButton closes the screen by finishing the activity.
        activity.findViewById(R.id.confirmButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
