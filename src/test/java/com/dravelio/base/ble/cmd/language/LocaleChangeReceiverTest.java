/*
 * Connects a GlassesLink, broadcasts a locale change through the application, and checks that the
 * glasses receive a language message. The link is disconnected after the test so the shared
 * connection does not carry over.
 */
package com.dravelio.base.ble.cmd.language;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.ble.GlassesLink;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the phone's language changes, the app sends the glasses their language setting again. */
@RunWith(RobolectricTestRunner.class)
public class LocaleChangeReceiverTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    @Test
    public void localeChangeSendsTheLanguageToTheGlasses() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Idling the main looper delivers the broadcast before settle() and the read of message
        // type 53, whose JSON payload must hold a language key.
        shadowOf(Looper.getMainLooper()).idle();
        glasses.settle();

        byte[] language = glasses.sent(53);
        assertNotNull(language);
        assertTrue(new JSONObject(GlassesLink.payload(language)).has("language"));
    }
}
