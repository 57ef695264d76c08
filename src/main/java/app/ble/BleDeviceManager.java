/*
 * Picks the GATT protocol profile that fits a connected device's characteristics and builds the
 * session used to talk to it. matchDevice tries the known profiles in a fixed order and stores the
 * chosen profile and its session in a fresh DeviceServices. It then publishes that session to the
 * shared DeviceManager, or clears it and asks for notifications to be disabled when nothing fits.
 * Other code reads the stored services back through the getters.
 */
package app.ble;

import app.avi.util.CommonHelpers;
import app.command.DeviceManager;
import app.command.DeviceProfile;
import app.command.DeviceSession;
import app.command.DeviceType;
import app.device.BkGattProfile;
import app.device.ResponseMatcher;
import app.glasses.command.GattNotifyHelper;
import app.glasses.log.CommandFactory;
import app.glasses.log.GattDeviceProfile;
import app.glasses.log.PacketStreamParser;
import app.keepalive.KeepAliveHelper;
import app.ota.OtaCharacteristics;

import device.bk.BkProtocolHandler;

import zenraren.GattHolder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** BLE 设备与 OTA 通信服务集中管理类 */
public final class BleDeviceManager {

    public DeviceServices deviceServices;
    public OtaCharacteristics otaServices;

    public static BleDeviceManager getInstance() {
        return BleDeviceManagerHolder.INSTANCE;
    }

    /**
     * Returns true only when a profile accepted the list and its session reports a type other than
     * UNKNOWN. A null list leaves deviceServices as it was but still clears the shared session and
     * disables notifications. A list that no profile accepts does the same, and also replaces
     * deviceServices with an empty holder.
     */
    public final boolean matchDevice(List list) {
        boolean notifyOk = false;
        if (list != null) {
            DeviceSession session;
            DeviceServices services = new DeviceServices();
            // 取第一个能匹配特征列表的协议配置
            Iterator it = Arrays.asList(new DeviceProfile[]{new GattDeviceProfile(), new BkGattProfile()}).iterator();
            while (it.hasNext()) {
                DeviceProfile profile = (DeviceProfile) it.next();
                // GattDeviceProfile is tried first, and the loop stops at the first profile whose
                // enableNotifications returns true, so BkGattProfile is asked only when the first
                // one refuses.
                if (profile.enableNotifications(list)) {
                    if (profile instanceof GattDeviceProfile) {
                        GattDeviceProfile gattDeviceProfile = (GattDeviceProfile) profile;
                        services.myProfile = gattDeviceProfile;
                        session = new DeviceSession(gattDeviceProfile, new PacketStreamParser(), new CommandFactory(), new KeepAliveHelper(19));
                        services.session = session;
                        break;
                    }
                    if (profile instanceof BkGattProfile) {
                        BkGattProfile bkProfile = (BkGattProfile) profile;
                        services.bkProfile = bkProfile;
                        // The Bk path hands the same profile object to the protocol handler, so
                        // the handler and the session work on the same characteristics.
                        session = new DeviceSession(bkProfile, new BkProtocolHandler(services.bkProfile), new app.device.CommandFactory(), new ResponseMatcher());
                        services.session = session;
                        break;
                    }
                }
            }
            this.deviceServices = services;
            DeviceSession ds = this.deviceServices.getSession();
            notifyOk = (ds != null && ds.getDeviceType() != DeviceType.UNKNOWN);
            if (notifyOk) {
                DeviceManager manager = DeviceManager.getInstance();
                DeviceSession current = this.deviceServices.getSession();
                // The shared session field is written under the DeviceManager monitor, so code
                // that locks the manager sees either the old session or the new one.
                synchronized (manager) {
                    manager.session = current;
                }
                CommonHelpers.logVerbose("device protocol type: " + this.deviceServices.getDeviceType());
            } else {
                DeviceManager manager = DeviceManager.getInstance();
                synchronized (manager) {
                    manager.session = null;
                }
            }
        }
        CommonHelpers.logVerbose("isNorvik: " + notifyOk);
        // Every failure path ends here, including a null list, so the shared session is always
        // null after a false return.
        if (!notifyOk) {
            DeviceManager manager = DeviceManager.getInstance();
            synchronized (manager) {
                manager.session = null;
            }
            GattNotifyHelper.postDisableNotify(GattHolder.getInstance().getBluetoothGatt());
            return false;
        }

        return notifyOk;
    }

    public DeviceServices getBleDeviceServices() {
        return this.deviceServices;
    }

    public OtaCharacteristics getOtaServices() {
        return this.otaServices;
    }
}
