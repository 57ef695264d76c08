package app.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattDescriptor;

import app.battery.BatteryListenerHolder;
import app.binding.AuthClock;
import app.binding.DeviceCache;
import app.bluetooth.BtConnectionRegistry;
import app.command.DeviceType;
import app.p2p.SessionHolder;

import com.dravelio.glasses.conn.protos.BatteryInfo;
import com.dravelio.glasses.conn.protos.FileUrlBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The glasses' link: it connects, confirms the pairing code and hands the glasses' pushes on. */
@RunWith(RobolectricTestRunner.class)
public class BleGattTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    @Test
    public void bkGlassesConnectAndConfirmTheirPairingCode() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        // The link stays open with the glasses' command and audio notifications switched on.
        assertFalse(shadowOf(glasses.gatt).isClosed());
        for (String id : new String[]{"EA01", "EA07"}) {
            assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, glasses.service
                    .getCharacteristic(GlassesLink.uuid(id)).getDescriptor(GlassesLink.uuid("2902")).getValue());
        }
        assertEquals(DeviceType.DEVICE_BK, BtConnectionRegistry.manager.runtime.getSession().getDeviceType());
        assertEquals(Boolean.TRUE, AuthClock.INSTANCE.bandConnected.getValue());
        assertEquals(Boolean.TRUE, AuthClock.INSTANCE.connectionState.getValue());
    }

    @Test
    public void batteryPushIsStoredAndShown() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        // A level other than the stored one (the battery listener is the app's one).
        int level = (DeviceCache.getDeviceBattery() + 11) % 100;
        glasses.notify(1022, 0, "{\"lvl\":" + level + ",\"charging\":1,\"volt\":3900,\"low_lvl\":20,\"power_off_lvl\":5}");
        BatteryInfo info = (BatteryInfo) BatteryListenerHolder.listener.batteryRepository.getValue();
        assertNotNull(info);
        assertEquals(level, info.getLvl());
        assertTrue(info.getCharging());
        assertEquals(level, DeviceCache.getDeviceBattery());
    }

    @Test
    public void myGlassesFileAddressIsKeptForTheTransferSession() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        // The phone has joined the glasses' transfer group; they tell their files' address (4/4).
        SessionHolder.SESSION.startSession();
        glasses.notifyMy(4, 4, FileUrlBase.newBuilder().setUrlBase("http://127.0.0.1:8080").build().toByteArray());
        // The media import takes the address only for the current session (MediaFileDownloader.checkMediaAddress).
        assertTrue(SessionHolder.SESSION.isSessionCurrent());
        assertEquals("http://127.0.0.1:8080/", SessionHolder.SESSION.pendingLiveUrl);
    }
}
