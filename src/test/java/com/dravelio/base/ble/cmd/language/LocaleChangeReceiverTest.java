package com.dravelio.base.ble.cmd.language;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.ble.GlassesLink;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the phone's language changes, the app sends the glasses the phone's language. */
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
        shadowOf(Looper.getMainLooper()).idle();
        glasses.settle();

        // The phone's en-US is the glasses' English, "en" to BK glasses.
        byte[] language = glasses.sent(53);
        assertNotNull(language);
        assertEquals("en", new JSONObject(GlassesLink.payload(language)).getString("language"));
    }

    @Test
    public void localeChangeSendsMyGlassesThePhonesLanguage() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        glasses.settle();

        // The phone's en-US is More settings' English, the glasses' language 1; 2/4 carries it.
        byte[] all = glasses.writes.toByteArray();
        int at = 0;
        while (at + 6 <= all.length && !(all[at + 4] == 2 && all[at + 5] == 4)) {
            at += 6 + ((all[at + 2] & 0xFF) | (all[at + 3] & 0xFF) << 8);
        }
        assertTrue(at + 6 <= all.length);
        assertEquals(1, SetLanguageInfo.parseFrom(Arrays.copyOfRange(all, at + 6, at + 6 + all[at + 2])).getLanguage());
    }
}
