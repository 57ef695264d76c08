/*
 * Adapts the JieLi OTA SDK's BluetoothOTAManager to this app's BLE stack. Connection lookups
 * return the dedicated OTA GATT once OtaGattCallback has set connected. Otherwise, unless the app
 * has started its own OTA connection, they fall back to the main GATT when it is linked to the
 * device saved under "device_address". connectBluetoothDevice opens the dedicated LE connection
 * and publishes it in GattHolder.otaGatt, which OtaGattCallback uses to tell current callbacks
 * from stale ones. Outgoing SDK packets are queued on CommandDispatcher rather than written here,
 * and release clears the connection flags so the main-GATT fallback works again.
 */
package app.ota;

import app.binding.DeviceCache;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;

import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;

import app.avi.util.CommonHelpers;
import app.ble.queue.BleCommand;
import app.ble.queue.CommandDispatcher;
import app.glasses.GlassesManager;
import app.glasses.command.GattNotifyHelper;
import app.keepalive.KeepAliveHelper;
import app.util4.ImageBackupUtils;
import app.util4.ImageCropUtil;
import device.BtDeviceInfo;
import zenraren.GattHolder;
import markdown.block.TransferState;

public final class JieLiOtaManager extends BluetoothOTAManager {

    // 内部 GATT 回调
    public final OtaGattCallback callback = new OtaGattCallback(this);
    // 目标连接设备
    public BluetoothDevice targetDevice;
    // 初始设备（构造时按已保存的地址获取）
    public final BluetoothDevice initialDevice;
    /**
     * Set to true only from OtaGattCallback, after notifications are enabled and the MTU reply
     * arrives; reset to false by a new connect, a disconnect and release.
     */
    public boolean connected = false;      // 是否已连接
    /**
     * While true, both lookups stop offering the main GATT; only release sets it back to false.
     */
    public boolean connectingByApp = false; // 是否由 App 主动发起连接
    /**
     * Read by OtaGattCallback as a DelegateHolder whose delegate is an OtaHelper.
     */
    public Object loaderHelper;
    /**
     * Non-null once connectBluetoothDevice has issued a connect; disconnectBluetoothDevice does
     * nothing while it is null.
     */
    public KeepAliveHelper pendingOperation;

    // 构造函数
    public JieLiOtaManager(Context context) {
        super(context);
        GlassesManager bleDeviceManager = GlassesManager.getInstance(context);
        String savedMac = DeviceCache.getPref("device_address");
        CommonHelpers.logInfo("JieLiOTAManager: " + savedMac);
        BtDeviceInfo deviceInfo = bleDeviceManager.getBleDevice(savedMac);
        // If no device is cached for the saved address, initialDevice stays null and the main-GATT
        // fallback can never match.
        initialDevice = deviceInfo == null ? null : deviceInfo.getBluetoothDevice();
        targetDevice = initialDevice;
    }

    // ==================== 重写方法（核心） ====================

    @Override
    public final BluetoothDevice getConnectedDevice() {
        // First choice is the device of the dedicated OTA link, but only after the callback has
        // marked it connected.
        if (this.connected) {
            BluetoothDevice device = this.targetDevice;
            if (device != null) {
                return device;
            }
        }

        // While an app-started connection is pending, the main GATT must not be offered, so null
        // is returned until that link is ready.
        if (!this.connectingByApp) {
            // 没有目标设备时，尝试从已连接的 GATT 中获取初始设备
            GattHolder gattHolder = GattHolder.getInstance();
            BluetoothGatt gatt = gattHolder.getBluetoothGatt();
            BluetoothDevice device = this.initialDevice;
            if (this.isDeviceConnected(gatt, device)) {
                return device;
            }
        }

        return null;
    }

    @Override
    public final BluetoothGatt getConnectedBluetoothGatt() {
        GattHolder gattHolder = GattHolder.getInstance();
        BluetoothGatt otaGatt = gattHolder.getOtaBluetoothGatt();
        // Same order as getConnectedDevice; e.g. connected true but otaGatt already cleared by a
        // disconnect falls through to the main-GATT check, or to null while connectingByApp is
        // set.
        if (this.connected && otaGatt != null) {
            return otaGatt;
        } else if (!this.connectingByApp) {
            // 尝试从已连接的 GATT 中获取
            BluetoothGatt gatt = gattHolder.getBluetoothGatt();

            if (!this.isDeviceConnected(gatt, this.initialDevice)) {
                otaGatt = null;
            } else {
                otaGatt = gatt;
            }
        } else {
            otaGatt = null;
        }

        return otaGatt;
    }

    /**
     * True only when the GATT's remote address equals the device's and the system BluetoothManager
     * reports that device connected.
     */
    public final boolean isDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
        if (gatt != null && device != null) {
            BluetoothDevice gattDevice = gatt.getDevice();

            if (gattDevice != null && TextUtils.equals(gattDevice.getAddress(), device.getAddress())) {
                BluetoothManager btManager = (BluetoothManager) this.context.getSystemService("bluetooth");
                if (btManager != null) {
                    try {
                        // Profile 7 is BluetoothProfile.GATT and state 2 is STATE_CONNECTED; a
                        // missing Bluetooth permission surfaces as the SecurityException below and
                        // yields false.
                        int connectionState = btManager.getConnectionState(device, 7);
                        if (connectionState == 2) {
                            return true;
                        }
                    } catch (SecurityException e) {
                        CommonHelpers.logInfo("JieLiOTAManager getConnectionState failed: " + e.getMessage());
                    }

                }
            }
        }

        return false;
    }

    @Override
    public final void connectBluetoothDevice(BluetoothDevice device) {
        // With no device nothing is opened; the SDK is just given status 2 for whatever
        // getConnectedDevice returns.
        if (device == null) {
            onBtDeviceConnection(this.getConnectedDevice(), 2);
        } else {
            this.targetDevice = device;
            this.connectingByApp = true;
            // Clearing connected makes the lookups ignore any earlier OTA GATT until the new one
            // reports ready.
            this.connected = false;

            this.pendingOperation = new KeepAliveHelper(22);
            // autoConnect false with transport 2 (TRANSPORT_LE); the returned GATT becomes the
            // current OTA GATT, so callbacks from any older one are treated as stale.
            BluetoothGatt gatt = device.connectGatt(this.context, false, this.callback, 2);
            GattHolder.getInstance().otaGatt = gatt;
        }
    }

    @Override
    public final void disconnectBluetoothDevice(BluetoothDevice device) {
        // The device argument is not used; only the current OTA GATT is handed to
        // GattNotifyHelper.
        if (this.pendingOperation == null) {
            return;
        }

        GattHolder gattHolder = GattHolder.getInstance();
        BluetoothGatt otaGatt = gattHolder.getOtaBluetoothGatt();
        GattNotifyHelper.postDisableNotify(otaGatt);
    }

    @Override
    public final void release() {
        // SDK cleanup runs first, then the OTA GATT goes through postEnableNotify and the flags
        // are cleared, so later lookups may use the main GATT again.
        super.release();
        GattHolder gattHolder = GattHolder.getInstance();
        BluetoothGatt ota = gattHolder.getOtaBluetoothGatt();
        GattNotifyHelper.postEnableNotify(ota);

        this.pendingOperation = null;
        this.connectingByApp = false;
        this.connected = false;
        this.loaderHelper = null;
    }

    @Override
    public final boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        // The device argument is only logged.
        CommonHelpers.logInfo("JieLiOTAManager sendDataToDevice: device="
                + (device == null ? "null" : device.getAddress())
                + ", len=" + (data == null ? 0 : data.length)
                + ", data=" + ImageBackupUtils.bytesToHex(data));
        TransferState transfer = OtaConfig.defaultConfig;

        // Null data is not queued, yet true is still returned; for real packets true only means
        // enqueued, since CommandDispatcher performs the write later.
        if (data != null) {
            BleCommand command = new BleCommand(data);
            CommandDispatcher dispatcher = CommandDispatcher.getInstance();
            dispatcher.enqueue(command);
        }
        return true;
    }
}
