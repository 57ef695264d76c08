package app.ble;

import static org.junit.Assert.*;

import app.battery.BatteryListenerHolder;
import app.binding.AuthClock;
import app.bluetooth.BtConnectionRegistry;
import app.command.DeviceType;
import app.prefs2.PrefsHolder;

import com.dravelio.glasses.conn.protos.BatteryInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleGattTest {
    @After
    public void tearDown() {
        BkGlasses.disconnect();
    }

    @Test
    public void connectBindsBkSession() throws Exception {
        BkGlasses.connect();
        assertEquals(DeviceType.DEVICE_BK, BtConnectionRegistry.manager.runtime.getSession().getDeviceType());
        assertEquals(Boolean.TRUE, AuthClock.INSTANCE.bandConnected.getValue());
    }

    @Test
    public void batteryPushIsStoredAndShown() throws Exception {
        BkGlasses glasses = BkGlasses.connect();
        glasses.notify(1022, 0, "{\"lvl\":64,\"charging\":1,\"volt\":3900,\"low_lvl\":20,\"power_off_lvl\":5}");
        BatteryInfo info = (BatteryInfo) BatteryListenerHolder.listener.batteryRepository.getValue();
        assertNotNull(info);
        assertEquals(64, info.getLvl());
        assertTrue(info.getCharging());
    }
}
