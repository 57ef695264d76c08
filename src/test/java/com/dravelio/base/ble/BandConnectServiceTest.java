/*
 * Drives BandConnectService under Robolectric against GlassesLink. The test binds the link, starts
 * the service and takes the ready link. It then broadcasts a time change and inspects the message
 * the link recorded. The shared link is disconnected after each test so its connection does not
 * carry into the next one.
 */
package com.dravelio.base.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.ble.GlassesLink;
import app.binding.AuthClock;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background service connects the bound glasses and keeps their clock in step with the phone's. */
@RunWith(RobolectricTestRunner.class)
public class BandConnectServiceTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    @Test
    public void serviceConnectsTheGlassesAndSyncsTheTimeWhenThePhonesChanges() throws Exception {
        GlassesLink.bind();
        // startCommand(0, 1) passes no flags and start id 1, as the system would on a first start.
        Robolectric.buildService(BandConnectService.class).create().startCommand(0, 1);
        GlassesLink glasses = GlassesLink.acceptReady();
        assertEquals(Boolean.TRUE, AuthClock.INSTANCE.connectionState.getValue());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // The broadcast is delivered on the main looper, so the looper is idled before the link is
        // settled and read.
        shadowOf(Looper.getMainLooper()).idle();
        glasses.settle();

        // Message type 43 carries a JSON payload whose timestamp is in seconds. The check
        // tolerates 60 seconds between sending and asserting.
        byte[] sync = glasses.sent(43);
        assertNotNull(sync);
        long sent = Long.parseLong(new JSONObject(GlassesLink.payload(sync)).getString("timestamp"));
        assertEquals(System.currentTimeMillis() / 1000L, sent, 60);
    }
}
