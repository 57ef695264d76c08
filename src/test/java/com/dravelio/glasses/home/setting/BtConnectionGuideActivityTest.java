/*
 * Builds the Bluetooth connection guide through its full lifecycle, checks that the header text
 * view carries the guide title string, then clicks the confirm button and expects the activity to
 * be finishing.
 */
package com.dravelio.glasses.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dravelio.glasses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Bluetooth connection guide shows its title and closes from its back button. */
@RunWith(RobolectricTestRunner.class)
public class BtConnectionGuideActivityTest {

    @Test
    public void showsTheGuideAndClosesFromBack() {
        BtConnectionGuideActivity activity = Robolectric.buildActivity(BtConnectionGuideActivity.class).setup().get();
        assertEquals(activity.getString(R.string.bt_connection_guide_title),
                ((TextView) activity.findViewById(R.id.prompter_item_title_text)).getText().toString());
        // In this layout the back control is the view with the confirmButton id, so clicking it is
        // what should finish the screen.
        activity.findViewById(R.id.confirmButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
