/*
 * Checks the video duration screen: a row is picked, the header's message text confirms it, and
 * the choice goes out over the fake GlassesLink as command 56 with a JSON payload. The activity
 * stays open until the glasses answer on command 56. It then finishes and stores the chosen row
 * index.
 */
package com.dravelio.glasses.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import app.ble.GlassesLink;
import app.prefs2.PrefsHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video duration setting: the chosen row is sent to the glasses, and stored once they accept it. */
@RunWith(RobolectricTestRunner.class)
public class SettingCameraDurationActivityTest {

    @After
    public void disconnect() {
        GlassesLink.disconnect();
    }

    @Test
    public void theChosenDurationIsSentAndStoredWhenTheGlassesAccept() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        SettingCameraDurationActivity activity = Robolectric.buildActivity(SettingCameraDurationActivity.class).setup().get();
        // The third row, 60 seconds.
        ((ViewGroup) activity.binding.list.getChildAt(2)).getChildAt(0).performClick();
        // The header bar's message text acts as the confirm control on this screen.
        activity.binding.headerBar.messageText.performClick();
        byte[] sent = awaitSent(glasses);
        assertEquals(56, sent[0]);
        assertEquals("{\"video\":{\"time\":60}}", GlassesLink.payload(sent));
        assertFalse(activity.isFinishing());

        // An empty JSON object answered on the same command code counts as acceptance, and settle
        // lets that reply reach the activity.
        glasses.notify(56, 0, "{}");
        glasses.settle();
        assertTrue(activity.isFinishing());
        assertEquals(2, ((SharedPreferences) PrefsHolder.prefs.preferences).getInt("setting_video_duration_index", -1));
    }

    private static byte[] awaitSent(GlassesLink glasses) throws Exception {
        // Settles the link and sleeps 5 ms until five writes are recorded or 200 rounds pass, then
        // returns the first entry of sent().
        for (int i = 0; i < 200 && glasses.writes.size() < 5; i++) {
            glasses.settle();
            Thread.sleep(5);
        }
        return glasses.sent().get(0);
    }
}
