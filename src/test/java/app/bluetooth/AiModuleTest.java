package app.bluetooth;

import static org.junit.Assert.*;

import app.ble.GlassesLink;
import app.prefs2.PrefsHolder;

import android.content.SharedPreferences;

import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.conn.protos.VideoRecord;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screens read the glasses' settings through the link: here the alert volume. */
@RunWith(RobolectricTestRunner.class)
public class AiModuleTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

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
    public void myGlassesGetTheVideoStopRunningStateQueryAndVideoLengthAsTheirOwnPackets() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        AiModule manager = BtConnectionRegistry.manager;
        assertTrue(manager.stopVideo());
        glasses.settle();
        assertEquals(VideoRecord.VideoAction.StopRecord, VideoRecord.parseFrom(sentMy(glasses, 2, 1)).getAction());
        glasses.notifyMy(0xFF, 0, new byte[0]);

        assertTrue(manager.queryRunningStatus());
        glasses.settle();
        assertArrayEquals(new byte[0], sentMy(glasses, 1, 9));
        glasses.notifyMy(1, 9, RunningStatus.newBuilder().setVideoRecording(false).build().toByteArray());

        assertTrue(manager.sendVideoConfig(VideoConfig.newBuilder().setMaxDuration(180).build(), null));
        glasses.settle();
        assertEquals(180, VideoConfig.parseFrom(sentMy(glasses, 2, 12)).getMaxDuration());
    }

    /** The payload of the last MY packet (model, feature) the app wrote since the last look, or null. */
    static byte[] sentMy(GlassesLink glasses, int model, int feature) {
        byte[] all = glasses.writes.toByteArray();
        glasses.writes.reset();
        byte[] found = null;
        for (int at = 0, length; at + 6 <= all.length; at += 6 + length) {
            length = (all[at + 2] & 0xFF) | (all[at + 3] & 0xFF) << 8;
            if (all[at + 4] == model && all[at + 5] == feature) found = Arrays.copyOfRange(all, at + 6, at + 6 + length);
        }
        return found;
    }

    @Test
    public void aVolumeAboveTheScaleIsStoredAsItsTop() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        BtConnectionRegistry.manager.queryDeviceVolume();
        glasses.settle();

        glasses.notify(54, 0, "{\"prompt_vol_level\":20}");
        assertEquals(15, storedVolume());
    }
}
