/*
 * Turns each Bluetooth-state push from the glasses into numeric states for the link, HFP and A2DP.
 * It also finds the device MAC through whichever getter the message offers. It then posts each
 * state and one combined event. Pushes are ignored when null or when no device address is cached.
 */
package device.firmware;

import app.binding.DeviceCache;
import app.format.LogFormatter;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.conn.callback.CRPDeviceBTStateCallback;
import com.dravelio.glasses.conn.protos.NewBtState;

public final class DeviceBtStateCallback implements CRPDeviceBTStateCallback {
    /**
     * The three per-profile values start at 0, and the snapshot starts as an empty event flagged
     * false until the first push.
     */
    public final VersionedLiveData btState = new VersionedLiveData(0);
    public final VersionedLiveData hfpState = new VersionedLiveData(0);
    public final VersionedLiveData a2dpState = new VersionedLiveData(0);
    public final VersionedLiveData btSnapshot = new VersionedLiveData(new BtPushEvent(0, 0, 0, "", false));

    @Override
    public void onDeviceBTState(NewBtState status) {
        AppLog.logInfoDefault("DeviceBTStateCallback, onDeviceBTState = " + status);
        if (status == null || !DeviceCache.hasDeviceAddress()) {
            return;
        }
        // This preference is written only after the null and address checks pass, once a usable
        // push has arrived.
        PrefsHolder.prefs.putBoolean("device_enable_bt_state", true);
        // Only protocol number 1 maps to 2, and every other number maps to 0. So a push with BT 1,
        // HFP 0 and A2DP 1 posts 2, 0 and 2.
        int bt = status.getBtState().getNumber() == 1 ? 2 : 0;
        int hfp = status.getHfpState().getNumber() == 1 ? 2 : 0;
        int a2dp = status.getA2DpState().getNumber() == 1 ? 2 : 0;
        // The MAC getter differs between protocol versions, so the first non-empty one found is used.
        String[] macGetters = {"getBtMac", "getBtMacAddress", "getBtAddress", "getDeviceBtMac",
                "getDeviceBtMacAddress", "getPairMac", "getPairMacAddress"};
        // Stays "" if no getter yields a non-blank value, and the event then carries an empty MAC.
        String deviceBtMacFromBtState = "";
        for (String getter : macGetters) {
            try {
                // A missing getter throws from getMethod, and a failing one throws from invoke.
                // The catch below covers both, so each just moves the search to the next name.
                Object value = NewBtState.class.getMethod(getter).invoke(status);
                if (value != null) {
                    String mac = String.valueOf(value).trim();
                    if (!mac.isEmpty()) {
                        deviceBtMacFromBtState = mac;
                        break;
                    }
                }
            } catch (Exception e) {
                // Getter not present in this protocol version; try the next one.
            }
        }
        AppLog.logMessage(LogFormatter.formatBtState(bt, hfp,
                        "DeviceBTStateCallback, onDeviceBTState postValue btState = ", ";hfpState = ",
                        ";a2dpState = ")
                .append(a2dp).append(";deviceBtMac = ").append(deviceBtMacFromBtState).toString());
        // The profile values are posted before the snapshot. The snapshot's last argument is true,
        // which separates real pushes from the initial value.
        this.hfpState.postValue(hfp);
        this.a2dpState.postValue(a2dp);
        this.btState.postValue(bt);
        this.btSnapshot.postValue(new BtPushEvent(bt, hfp, a2dp, deviceBtMacFromBtState, true));
    }
}
