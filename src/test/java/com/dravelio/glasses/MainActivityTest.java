/*
 * Checks whether MainActivity starts BandConnectService, depending on the device address stored in
 * PrefsHolder's preferences before the activity is built. A stored address leads to a service
 * start; an empty one leads to none.
 */
package com.dravelio.glasses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.prefs2.PrefsHolder;

import com.dravelio.base.ble.BandConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen starts the background link to the bound glasses. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void mainScreenStartsTheLinkServiceForTheBoundGlasses() {
        // The preference is written before setup(), so the activity sees it while it is created
        // and resumed.
        PrefsHolder.prefs.putString("device_address", "AA:BB:CC:DD:EE:01");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // getNextStartedService returns the first recorded service start, and its component names
        // the service class.
        Intent started = shadowOf(main).getNextStartedService();
        assertNotNull(started);
        assertEquals(BandConnectService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutBoundGlassesNoLinkServiceStarts() {
        PrefsHolder.prefs.putString("device_address", "");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // An empty address counts as no bound glasses, so no service start was recorded.
        assertNull(shadowOf(main).getNextStartedService());
    }
}
