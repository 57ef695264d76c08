package com.dravelio.glasses.home.ai.memory.reminder;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import app.ble.GlassesLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The phone's boot reaches the reminders: the glasses' clock is set before their reminders go. */
@RunWith(RobolectricTestRunner.class)
public class ReminderBootReceiverTest {
    @After
    public void glassesGone() {
        GlassesLink.disconnect();
    }

    @Test
    public void theBootBroadcastSetsTheGlassesClock() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        glasses.settle();
        assertNotNull(glasses.sent(43));
    }
}
