package app.device.bk;

import static org.junit.Assert.*;

import app.ble.GlassesLink;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.prefs2.PrefsHolder;

import android.content.SharedPreferences;

import com.dravelio.glasses.conn.protos.SetToneVolume;
import com.dravelio.glasses.conn.protos.TakePhoto;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's device commands go to the controller of the bound glasses' protocol. */
@RunWith(RobolectricTestRunner.class)
public class GlassesCommandImplTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    @Test
    public void myGlassesGetTheirControllerAndBkGlassesTheBkOne() throws Exception {
        AiModule module = BtConnectionRegistry.manager;
        GlassesLink glasses = GlassesLink.connectMyReady();
        assertTrue(module.controller instanceof GlassesCommandImpl);

        // A photo goes out as the MY glasses' own photo packet (model 2, feature 0).
        module.takePhoto(TakePhoto.PhotoMode.ModeNormal, null);
        glasses.settle();
        byte[] written = glasses.writes.toByteArray();
        assertEquals("MY", new String(written, 0, 2));
        assertEquals(2, written[4]);
        assertEquals(0, written[5]);
        assertEquals(TakePhoto.PhotoMode.ModeNormal,
                TakePhoto.parseFrom(Arrays.copyOfRange(written, 6, written.length)).getMode());

        GlassesLink.disconnect();
        GlassesLink.connectReady();
        assertSame(module.bkController, module.controller);
    }

    @Test
    public void myGlassesAnswerTheVolumeQuery() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        BtConnectionRegistry.manager.queryDeviceVolume();
        glasses.settle();
        byte[] written = glasses.writes.toByteArray();
        assertEquals(2, written[4]);
        assertEquals(21, written[5]);

        glasses.notifyMy(2, 21, SetToneVolume.newBuilder().setVolume(9).build().toByteArray());
        assertEquals(9, ((SharedPreferences) PrefsHolder.prefs.preferences).getInt("setting_device_alert_sound_volume", -1));
    }
}
