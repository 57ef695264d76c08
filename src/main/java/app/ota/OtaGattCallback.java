/*
 * Drives the dedicated OTA GATT connection opened by JieLiOtaManager and feeds its events back
 * into the SDK. Apart from disconnect handling, each callback first discards events from any GATT
 * that is no longer GattHolder's OTA GATT. Setup runs in a fixed order: on connect, pending BLE
 * commands are failed, the transfer state reset and a delayed GATT task posted; service discovery
 * finds the write and notify characteristics and starts enabling notifications; when the
 * descriptor writes finish, an MTU is requested; only the MTU reply marks the manager connected.
 * Afterwards notifications go to onReceiveDeviceData, and the shared OtaConfig.defaultConfig
 * transfer state is reset after every write and resized from the MTU.
 */
package app.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.jieli.jl_bt_ota.constant.BluetoothConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import app.avi.util.CommonHelpers;
import app.ble.BleDeviceManager;
import app.ble.queue.CommandDispatcher;
import app.glasses.command.DescriptorEnabler;
import app.delegate.DelegateHolder;
import app.glasses.command.GattDelayedTask;
import app.glasses.command.GattNotifyHelper;
import app.mainhandler.MainThread;
import app.util4.ImageBackupUtils;
import zenraren.GattHolder;
import markdown.block.TransferState;

public final class OtaGattCallback extends BluetoothGattCallback {

    // OTA管理器实例
    public final JieLiOtaManager otaManager;

    /**
     * Set when this callback requests the MTU, so only that reply, not other MTU changes,
     * completes the connection.
     */
    public boolean mtuRequested = false;
    /**
     * Tracks the characteristics whose notification descriptors still need writing.
     */
    public final DescriptorEnabler packetQueue = new DescriptorEnabler();

    public OtaGattCallback(JieLiOtaManager otaManager) {
        this.otaManager = otaManager;
    }

    /**
     * True when the GATT is null or not the current OTA GATT; such a connection is handed to
     * postEnableNotify before the event is dropped.
     */
    public static boolean isStaleGatt(final BluetoothGatt gatt) {
        // 检查回调是否来自当前的 OTA GATT
        final GattHolder zenraRen = GattHolder.getInstance();
        final BluetoothGatt otaGatt = zenraRen.getOtaBluetoothGatt();
        if (gatt == null || otaGatt != gatt) {
            CommonHelpers.logInfo("ignore stale OTA GATT callback");
            GattNotifyHelper.postEnableNotify(gatt);

            if (gatt != null && GattHolder.getInstance().getOtaBluetoothGatt() == gatt) {
                GattHolder.getInstance().otaGatt = null;
            }

            return true;
        }

        return false;
    }

    /**
     * Updates the manager's flags and reports a mapped state to the SDK: connecting 1 → 3,
     * connected 2 → 1, disconnected 0 → 0; any other value, e.g. disconnecting 3, is reported as 0
     * without touching connected.
     */
    public final void handleConnectionState(final BluetoothGatt gatt, final int newState) {
        if (this.otaManager == null) {
            return;
        }

        // A null GATT makes the report fall back to getConnectedDevice.
        final BluetoothDevice device = gatt == null ? null : gatt.getDevice();
        CommonHelpers.logInfo("JieLiOTAManager onConnectionStateChange: " + newState);

        // 更新连接状态
        int state = 0;
        if (newState == 2) {
            // 已连接
            if (device != null) {
                this.otaManager.targetDevice = device;
            }
            this.otaManager.connected = true;
        } else if (newState == 0) {
            // 断开连接
            this.otaManager.connected = false;
        }

        // 映射连接状态
        switch (newState) {
            case 1: {
                state = 3;
                break;
            }
            case 2: {
                state = 1;
                break;
            }
            case 0: {
                state = 0;
                break;
            }
        }

        this.otaManager.onBtDeviceConnection(
                device == null ? otaManager.getConnectedDevice() : device,
                state
        );
        // For an active OtaHelper whose session is in state 4, the disconnect is only logged; this
        // method takes no further step for it.
        if (this.otaManager.loaderHelper != null) {
            OtaHelper otaHelper = (OtaHelper) ((DelegateHolder) this.otaManager.loaderHelper).delegate;
            if (otaHelper.isActive() && newState == 0 && otaHelper.session.state == 4) {
                CommonHelpers.logInfo("OTAHelper raw loader disconnect, wait SDK-managed reconnect");
            }
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Notification bytes from any characteristic of the current GATT go to the SDK unchanged.
        if (isStaleGatt(gatt)) return;

        CommonHelpers.logInfo("OTA onCharacteristicChanged: " + characteristic.getUuid());
        // 获取特征数据
        byte[] data = characteristic.getValue();
        CommonHelpers.logInfo("OTA onCharacteristicChanged: " + ImageBackupUtils.bytesToHex(data));

        // 转发给OTA管理器
        if (this.otaManager != null) {
            this.otaManager.onReceiveDeviceData(gatt.getDevice(), data);
        }
    }

    @Override
    public final void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (isStaleGatt(gatt)) return;

        CommonHelpers.logInfo("OTA onCharacteristicWrite: "
                + characteristic.getUuid()
                + ", status=" + status);
        CommonHelpers.logInfo("OTA onCharacteristicWrite: " + ImageBackupUtils.bytesToHex(characteristic.getValue()));

        // Every write completion resets the shared transfer state, whatever its status.
        TransferState transfer = OtaConfig.defaultConfig;
        transfer.reset();
    }

    @Override
    public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        CommonHelpers.logInfo("OTA BleGattCallback：onConnectionStateChange \nstatus: " + status + "\nnewState: " + newState);

        // Only connected and disconnected are handled; connecting and disconnecting do nothing
        // here.
        if (newState != BluetoothProfile.STATE_CONNECTED) {
            // 断开连接
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (gatt != null) {
                    GattHolder zenraRen = GattHolder.getInstance();
                    BluetoothGatt otaGatt = zenraRen.getOtaBluetoothGatt();
                    // Only the current OTA GATT reports the disconnect, so a late event from an
                    // older connection does not reset the manager.
                    if (otaGatt == gatt) {
                        handleConnectionState(gatt, newState);
                    }
                }

                // Notify restore runs for any disconnected GATT; the reference is cleared after
                // the report so later callbacks from it count as stale.
                GattNotifyHelper.postEnableNotify(gatt);
                if (gatt != null) {
                    if (GattHolder.getInstance().getOtaBluetoothGatt() == gatt) {
                        GattHolder.getInstance().otaGatt = null;
                    }
                }
            }

        } else {
            // 连接成功
            if (!isStaleGatt(gatt)) {
                // 保存连接的设备
                BluetoothDevice device = gatt.getDevice();
                // The device is recorded at once, but connected stays false until onMtuChanged
                // completes the setup.
                if (device != null) {
                    otaManager.targetDevice = device;
                } else otaManager.getClass();

                // 重置传输状态
                TransferState transfer = OtaConfig.defaultConfig;

                // 取出并清空待执行的 BLE 命令队列
                CommandDispatcher dispatcher = CommandDispatcher.getInstance();
                LinkedList commands;
                // The queue is drained under the dispatcher's lock and failed outside it, so
                // commands queued before this link are not sent over it.
                synchronized (dispatcher) {
                    commands = dispatcher.drainQueue();
                }
                CommandDispatcher.failAll(commands);

                // The transfer restarts from index 0 and is marked ready for the new link.
                transfer.index = 0;
                transfer.ready = true;

                // 延迟500ms后执行 GATT 任务
                GattDelayedTask task = new GattDelayedTask(gatt, 2);
                BleDeviceManager bleManager = BleDeviceManager.getInstance();
                bleManager.getClass();
                // The GATT task runs 500 ms later on the main thread.
                MainThread.postDelayed(task, 500);
            }
        }

    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (isStaleGatt(gatt)) return;

        CommonHelpers.logInfo("OTA onDescriptorWrite: status="
                + status
                + ", value="
                + ImageBackupUtils.bytesToHex(descriptor.getValue()));

        // 从数据包队列中移除已写入的特征
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        // The written descriptor's characteristic leaves the pending list before packetQueue is
        // asked to continue.
        List characteristicList = this.packetQueue.characteristics;
        if (characteristicList != null) {
            characteristicList.remove(characteristic);
        }

        // 如果所有描述符都已写入，请求MTU
        if (this.packetQueue.enableNotifications(gatt)) {
            // When enableNotifications reports true, the MTU the SDK's Bluetooth option asks for
            // is requested; the flag lets onMtuChanged recognise the reply.
            this.mtuRequested = true;  // 标记已请求MTU
            int mtu = this.otaManager.getBluetoothOption().getMtu();
            CommonHelpers.logInfo("requestMtu: " + mtu);
            gatt.requestMtu(mtu);
        }

    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        if (isStaleGatt(gatt)) return;

        // 更新分块大小
        TransferState transfer = OtaConfig.defaultConfig;
        // Chunk size is the MTU capped at 220 minus the 3-byte ATT header; e.g. 247 gives 217 and
        // 185 gives 182.
        int adjustedMtu = mtu <= 220 ? mtu : 220;
        adjustedMtu -= 3;   // 减去ATT协议头
        transfer.chunkSize = adjustedMtu;

        CommonHelpers.logInfo("OTA onMtuChanged: " + mtu);
        // The first reply after the request reports state 2, which sets connected and notifies the
        // SDK; the SDK also receives every MTU change.
        if (this.mtuRequested) {
            this.mtuRequested = false;
            this.handleConnectionState(gatt, 2);
        }

        if (this.otaManager != null) {
            this.otaManager.onMtuChanged(gatt, mtu, status);
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (isStaleGatt(gatt)) return;

        // 初始化OTA服务特征
        BleDeviceManager bleManager = BleDeviceManager.getInstance();
        // If getServices returns null, otaServices is left unchanged and the connection is treated
        // as lacking the OTA service.
        List<BluetoothGattService> services = gatt.getServices();
        boolean found = false;
        bleManager.getClass();

        // 遍历所有服务，查找OTA服务
        if (services != null) {
            OtaCharacteristics ota = new OtaCharacteristics();
            for (BluetoothGattService service : services) {
                UUID uuid = service.getUuid();
                CommonHelpers.logInfo("serviceUUID: " + uuid.toString());

                // 检查是否为OTA服务
                if (BluetoothConstant.UUID_SERVICE.equals(uuid)) {
                    // 遍历服务特征
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        UUID characteristicUuid = characteristic.getUuid();
                        CommonHelpers.logInfo("characteristic UUID: " + characteristicUuid.toString());
                        if (BluetoothConstant.UUID_WRITE.equals(characteristicUuid)) {
                            ota.writeCharacteristic = characteristic;
                        } else if (BluetoothConstant.UUID_NOTIFICATION.equals(characteristicUuid)) {
                            ota.notifyCharacteristic = characteristic;
                        }
                    }
                }
            }

            // A fresh OtaCharacteristics replaces the stored one even when a characteristic is
            // missing; both must be present to continue.
            bleManager.otaServices = ota;
            found = (ota.writeCharacteristic != null) && (ota.notifyCharacteristic != null);
        }

        if (!found) {
            // On failure the current OTA GATT is handed to postDisableNotify and no notifications
            // are enabled.
            GattNotifyHelper.postDisableNotify(GattHolder.getInstance().getOtaBluetoothGatt());
        }

        // 初始化数据包队列（需要使能通知的特征）
        if (found) {

            OtaCharacteristics characteristics = bleManager.getOtaServices();
            characteristics.getClass();

            ArrayList characteristicList = new ArrayList();
            // Only the notify characteristic needs its descriptor written; nulls are stripped
            // before enabling.
            characteristicList.add(characteristics.notifyCharacteristic);

            this.packetQueue.characteristics = characteristicList;
            // 移除空值
            characteristicList.removeAll(Collections.singleton(null));
            // 开始使能通知
            this.packetQueue.enabled = false;
            // enabled is reset before this first enableNotifications call on the list; later calls
            // come from onDescriptorWrite.
            this.packetQueue.enableNotifications(gatt);
        }

    }
}
