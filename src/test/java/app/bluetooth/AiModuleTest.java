/*
 * Tests that a volume query goes to the glasses as command 54 and that their reply stores its
 * prompt_vol_level in shared preferences, clamped to the top of the scale. Each test opens a ready
 * link, sends the query through the registry's manager, lets the link settle, then plays the
 * glasses' JSON notification back on the same id.
 */
package app.bluetooth;

import static org.junit.Assert.*;

import app.ble.GlassesLink;
import app.prefs2.PrefsHolder;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screens read the glasses' settings through the link: here the alert volume. */
@RunWith(RobolectricTestRunner.class)
public class AiModuleTest {
    @After
    public void tearDown() {
        // Closes the link each test opened with connectReady.
        GlassesLink.disconnect();
    }

    /**
     * Reads the stored alert volume, or -1 when none has been stored.
     */
    static int storedVolume() {
        return ((SharedPreferences) PrefsHolder.prefs.preferences).getInt("setting_device_alert_sound_volume", -1);
    }

    @Test
    public void volumeQueryStoresTheGlassesVolume() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        BtConnectionRegistry.manager.queryDeviceVolume();
        glasses.settle();
        assertNotNull(glasses.sent(54));

        glasses.notify(54, 0, "{\"prompt_vol_level\":9}");
        assertEquals(9, storedVolume());
    }

    @Test
    public void aVolumeAboveTheScaleIsStoredAsItsTop() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        BtConnectionRegistry.manager.queryDeviceVolume();
        glasses.settle();

        // A level of 20 is above the scale, so the value kept is 15.
        glasses.notify(54, 0, "{\"prompt_vol_level\":20}");
        assertEquals(15, storedVolume());
    }
}
