/*
 * Relays BLE GATT events to OnBtBleListener implementations along two paths that share one set of
 * private dispatch helpers. Instance on* methods wrap the matching dispatch call in a lambda and
 * hand it to callbackEvent from BaseCallbackHelper. Static notify* methods apply the same helper
 * directly to one listener supplied by the caller. Most helpers call the listener method of the
 * same event, but the three carrying a byte[] value (characteristic changed, characteristic read
 * and descriptor read) go through GattDataDispatcher instead. Because both paths share each
 * helper, changing how an event reaches a listener changes it for both.
 */
package com.jieli.jl_bt_ota.tool.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;
import com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper;

import app.playback.GattDataDispatcher;

/**
 * Typed on OnBtBleListener, so the lambdas given to callbackEvent receive that listener type and
 * can call its event methods.
 */
public class BtBleCallbackManager extends BaseCallbackHelper<OnBtBleListener> {

    /**
     * Static entry for a single listener, run on the caller's thread; there is no null check, so a
     * null listener throws when the helper calls it.
     */
    public static void notifyBleConnection(BluetoothDevice device, int status, OnBtBleListener listener) {
        dispatchBleConnection(device, status, listener);
    }

    /**
     * Same delivery as onConnectionStateChange, but to the one listener given.
     */
    public static void notifyConnectionStateChange(BluetoothGatt gatt, int status, int newState, OnBtBleListener listener) {
        dispatchConnectionStateChange(gatt, status, newState, listener);
    }

    /**
     * Direct MTU delivery to one listener; see dispatchMtuChanged.
     */
    public static void notifyMtuChanged(BluetoothGatt gatt, int mtu, int status, OnBtBleListener listener) {
        dispatchMtuChanged(gatt, mtu, status, listener);
    }

    /**
     * Shared by onBleConnection and notifyBleConnection, so both paths call onBleConnection on the
     * listener with identical arguments.
     */
    private static void dispatchBleConnection(BluetoothDevice device, int status, OnBtBleListener listener) {
        listener.onBleConnection(device, status);
    }

    /**
     * 蓝牙设备连接状态改变
     *
     * @param gatt     操作的Gatt对象
     * @param status   改变的状态
     * @param newState 新的状态
     */
    private static void dispatchConnectionStateChange(BluetoothGatt gatt, int status, int newState, OnBtBleListener listener) {
        listener.onConnectionStateChange(gatt, status, newState);
    }

    /**
     * 切换BLE设备
     *
     * @param gatt 操作的蓝牙设备
     */
    private static void dispatchSwitchBleDevice(BluetoothDevice gatt, OnBtBleListener listener) {
        listener.onSwitchBleDevice(gatt);
    }

    /**
     * MTU改变
     *
     * @param gatt   操作的BluetoothGatt对象
     * @param mtu    新的MTU
     * @param status 状态
     */
    private static void dispatchMtuChanged(BluetoothGatt gatt, int mtu, int status, OnBtBleListener listener) {
        listener.onMtuChanged(gatt, mtu, status);
    }

    /**
     * Direct service-discovery delivery to the listener given.
     */
    public static void notifyServicesDiscovered(BluetoothGatt gatt, int status, OnBtBleListener listener) {
        dispatchServicesDiscovered(gatt, status, listener);
    }

    /**
     * BLE发现服务
     *
     * @param gatt   发现服务的BluetoothGatt对象
     * @param status 状态
     */
    private static void dispatchServicesDiscovered(BluetoothGatt gatt, int status, OnBtBleListener listener) {
        listener.onServicesDiscovered(gatt, status);
    }

    /**
     * Direct write-result delivery; status is passed through unchanged.
     */
    public static void notifyCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, OnBtBleListener listener) {
        dispatchCharacteristicWrite(gatt, characteristic, status, listener);
    }

    /**
     * BLE写Characteristic
     *
     * @param gatt           操作的BluetoothGatt对象
     * @param characteristic 操作的Characteristic
     * @param status         状态
     */
    private static void dispatchCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, OnBtBleListener listener) {
        listener.onCharacteristicWrite(gatt, characteristic, status);
    }

    /**
     * Variant without a value; the listener gets only the characteristic, not a separate data
     * array.
     */
    public static void notifyCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, OnBtBleListener listener) {
        dispatchCharacteristicChanged(gatt, characteristic, listener);
    }

    /**
     * 蓝牙通知数据改变
     *
     * @param gatt           操作的BluetoothGatt对象
     * @param characteristic 发生改变的Characteristic
     */
    private static void dispatchCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, OnBtBleListener listener) {
        listener.onCharacteristicChanged(gatt, characteristic);
    }

    /**
     * Direct descriptor-read delivery without a value array; notifyDescriptorReadData is the
     * variant that carries the bytes.
     */
    public static void notifyDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, OnBtBleListener listener) {
        dispatchDescriptorRead(gatt, descriptor, status, listener);
    }

    /**
     * 读对应通道的descriptor
     *
     * @param gatt       操作的BluetoothGatt对象
     * @param descriptor 操作的Descriptor
     * @param status     状态
     */
    private static void dispatchDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, OnBtBleListener listener) {
        listener.onDescriptorRead(gatt, descriptor, status);
    }

    /**
     * Direct descriptor-write delivery to the listener given.
     */
    public static void notifyDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, OnBtBleListener listener) {
        dispatchDescriptorWrite(gatt, descriptor, status, listener);
    }

    /**
     * 写对应通道的descriptor
     *
     * @param gatt       操作的BluetoothGatt对象
     * @param descriptor 操作的Descriptor
     * @param status     状态
     */
    private static void dispatchDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, OnBtBleListener listener) {
        listener.onDescriptorWrite(gatt, descriptor, status);
    }

    /**
     * Data variant of the characteristic change: the bytes travel as a separate argument, and
     * delivery goes through GattDataDispatcher rather than a listener method.
     */
    public static void notifyCharacteristicChangedData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, OnBtBleListener listener) {
        dispatchCharacteristicChangedData(gatt, characteristic, value, listener);
    }

    /**
     * 接收Ble数据回调
     *
     * @param gatt           操作的BluetoothGatt对象
     * @param characteristic 数据来源的Characteristic
     * @param value          数据包
     */
    private static void dispatchCharacteristicChangedData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, OnBtBleListener listener) {
        // Delivery to the listener is left to GattDataDispatcher; this helper makes no direct
        // listener call.
        GattDataDispatcher.dispatchCharacteristicChanged(gatt, characteristic, value, listener);
    }

    /**
     * Read result that carries the bytes; like the other data variants it is routed through
     * GattDataDispatcher.
     */
    public static void notifyCharacteristicReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status, OnBtBleListener listener) {
        dispatchCharacteristicReadData(gatt, characteristic, value, status, listener);
    }

    /**
     * 读指定通道，接收数据回调
     *
     * @param gatt           操作的BluetoothGatt对象
     * @param characteristic 数据来源的Characteristic
     * @param value          读到的数据包
     * @param status         状态
     */
    private static void dispatchCharacteristicReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status, OnBtBleListener listener) {
        // Arguments are forwarded in the same order received, with value before status.
        GattDataDispatcher.dispatchCharacteristicRead(gatt, characteristic, value, status, listener);
    }

    /**
     * Read result without a value array; calls onCharacteristicRead on the listener directly.
     */
    public static void notifyCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, OnBtBleListener listener) {
        dispatchCharacteristicRead(gatt, characteristic, status, listener);
    }

    /**
     * 读指定通道回调
     *
     * @param gatt           操作的BluetoothGatt对象
     * @param characteristic 操作的Characteristic
     * @param status         状态
     */
    private static void dispatchCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, OnBtBleListener listener) {
        listener.onCharacteristicRead(gatt, characteristic, status);
    }

    /**
     * Argument order here is status before value, the reverse of notifyCharacteristicReadData.
     */
    public static void notifyDescriptorReadData(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value, OnBtBleListener listener) {
        dispatchDescriptorReadData(gatt, descriptor, status, value, listener);
    }

    /**
     * 读指定通道，接收数据回调
     *
     * @param gatt       操作的BluetoothGatt对象
     * @param descriptor 操作的Descriptor
     * @param status     状态
     * @param value      读到的数据包
     */
    private static void dispatchDescriptorReadData(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value, OnBtBleListener listener) {
        // Forwards status before value to GattDataDispatcher, matching this method's own parameter
        // order.
        GattDataDispatcher.dispatchDescriptorRead(gatt, descriptor, status, value, listener);
    }

    /**
     * 蓝牙连接状态改变回调
     *
     * @param device 操作的蓝牙设备
     * @param status 状态
     */
    public void onBleConnection(BluetoothDevice device, int status) {
        // The lambda captures device and status and applies the shared helper to whichever
        // listener callbackEvent passes it.
        callbackEvent(listener -> dispatchBleConnection(device, status, listener));
    }

    /**
     * 切换BLE设备
     *
     * @param gatt 操作的蓝牙设备
     */
    public void onSwitchBleDevice(BluetoothDevice gatt) {
        // Reuses dispatchSwitchBleDevice, the same helper notifySwitchBleDevice calls.
        callbackEvent(listener -> dispatchSwitchBleDevice(gatt, listener));
    }

    /**
     * 蓝牙设备连接状态改变
     *
     * @param gatt     操作的Gatt对象
     * @param status   改变的状态
     * @param newState 新的状态.
     */
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Both status and newState are passed through untouched; the helper does no
        // interpretation.
        callbackEvent(listener -> dispatchConnectionStateChange(gatt, status, newState, listener));
    }

    /**
     * MTU改变
     *
     * @param gatt   操作的BluetoothGatt对象
     * @param mtu    新的MTU
     * @param status 状态
     */
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // Goes through the same helper as notifyMtuChanged.
        callbackEvent(listener -> dispatchMtuChanged(gatt, mtu, status, listener));
    }

    /**
     * 蓝牙通知数据改变
     *
     * @param gatt           操作的BluetoothGatt对象
     * @param characteristic 发生改变的Characteristic
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Overload without data; selects the direct listener call rather than GattDataDispatcher.
        callbackEvent(listener -> dispatchCharacteristicChanged(gatt, characteristic, listener));
    }

    /**
     * 接收Ble数据回调
     *
     * @param gatt           操作的BluetoothGatt对象
     * @param characteristic 数据来源的Characteristic
     * @param value          数据包
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // value is captured by reference, so if callbackEvent runs the lambda later, changes the
        // caller makes to the array in the meantime are what listeners see.
        callbackEvent(listener -> dispatchCharacteristicChangedData(gatt, characteristic, value, listener));
    }

    /**
     * 写对应通道的descriptor
     *
     * @param gatt       操作的BluetoothGatt对象
     * @param descriptor 操作的Descriptor
     * @param status     状态
     */
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Shares dispatchDescriptorWrite with notifyDescriptorWrite.
        callbackEvent(listener -> dispatchDescriptorWrite(gatt, descriptor, status, listener));
    }

    /**
     * 读对应通道的descriptor
     *
     * @param gatt       操作的BluetoothGatt对象
     * @param descriptor 操作的Descriptor
     * @param status     状态
     */
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Overload without data; the value-bearing overload below routes through
        // GattDataDispatcher instead.
        callbackEvent(listener -> dispatchDescriptorRead(gatt, descriptor, status, listener));
    }

    /**
     * BLE写Characteristic
     *
     * @param gatt           操作的BluetoothGatt对象
     * @param characteristic 操作的Characteristic
     * @param status         状态
     */
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Shares dispatchCharacteristicWrite with notifyCharacteristicWrite.
        callbackEvent(listener -> dispatchCharacteristicWrite(gatt, characteristic, status, listener));
    }

    /**
     * 读指定通道回调
     *
     * @param gatt           操作的BluetoothGatt对象
     * @param characteristic 操作的Characteristic
     * @param status         状态
     */
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Overload without data; calls onCharacteristicRead on each listener directly.
        callbackEvent(listener -> dispatchCharacteristicRead(gatt, characteristic, status, listener));
    }


    /**
     * 读指定通道，接收数据回调
     *
     * @param gatt           操作的BluetoothGatt对象
     * @param characteristic 数据来源的Characteristic
     * @param value          读到的数据包
     * @param status         状态
     */
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        // Overload with data; picked by the extra byte[] argument and routed through
        // GattDataDispatcher.
        callbackEvent(listener -> dispatchCharacteristicReadData(gatt, characteristic, value, status, listener));
    }

    /**
     * 读指定通道，接收数据回调
     *
     * @param gatt       操作的BluetoothGatt对象
     * @param descriptor 操作的Descriptor
     * @param status     状态
     * @param value      读到的数据包
     */
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        // Parameter order status then value matches dispatchDescriptorReadData, so no reordering
        // happens between the two.
        callbackEvent(listener -> dispatchDescriptorReadData(gatt, descriptor, status, value, listener));
    }

    /**
     * BLE发现服务
     *
     * @param gatt   发现服务的BluetoothGatt对象
     * @param status 状态
     */
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Shares dispatchServicesDiscovered with notifyServicesDiscovered.
        callbackEvent(listener -> dispatchServicesDiscovered(gatt, status, listener));
    }

    /**
     * Unlike the other events, this one has only the instance path and no static notify method.
     */
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        callbackEvent(listener -> dispatchConnectionUpdated(gatt, interval, latency, timeout, status, listener));
    }

    private static void dispatchConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status,
                                                  OnBtBleListener listener) {
        // The listener method name ends in Callback, unlike the on* names used for the other
        // events.
        listener.onConnectionUpdatedCallback(gatt, interval, latency, timeout, status);
    }

    /**
     * BLE PHY Read
     */
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        // Transmit and receive PHY values are passed through in that order.
        callbackEvent(listener -> dispatchPhyRead(gatt, txPhy, rxPhy, status, listener));
    }

    /**
     * Static counterpart of onPhyRead for a single listener.
     */
    public static void notifyPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status, OnBtBleListener listener) {
        dispatchPhyRead(gatt, txPhy, rxPhy, status, listener);
    }

    private static void dispatchPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status, OnBtBleListener listener) {
        listener.onPhyRead(gatt, txPhy, rxPhy, status);
    }

    /**
     * BLE PHY Update
     */
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        // Same argument shape as onPhyRead but routed to the listener's onPhyUpdate.
        callbackEvent(listener -> dispatchPhyUpdate(gatt, txPhy, rxPhy, status, listener));
    }

    /**
     * Static counterpart of onPhyUpdate for a single listener.
     */
    public static void notifyPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status, OnBtBleListener listener) {
        dispatchPhyUpdate(gatt, txPhy, rxPhy, status, listener);
    }

    private static void dispatchPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status, OnBtBleListener listener) {
        listener.onPhyUpdate(gatt, txPhy, rxPhy, status);
    }

    /**
     * Static counterpart of onSwitchBleDevice, using the same dispatch helper.
     */
    public static void notifySwitchBleDevice(BluetoothDevice gatt, OnBtBleListener listener) {
        dispatchSwitchBleDevice(gatt, listener);
    }
}
