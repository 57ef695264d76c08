// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): hands Bluetooth events to the registered IBluetoothCallbacks.
package com.jieli.jl_bt_ota.tool.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.interfaces.bt.IBluetoothCallback;
import com.jieli.jl_bt_ota.model.BleScanMessage;

public class BtEventCallbackHelper extends BaseCallbackHelper<IBluetoothCallback> {
    public static void notifyAdapterStatus(boolean enabled, boolean hasBle, IBluetoothCallback callback) {
        callback.onAdapterStatus(enabled, hasBle);
    }

    public static void notifyDiscoveryStatus(boolean ble, boolean started, IBluetoothCallback callback) {
        callback.onDiscoveryStatus(ble, started);
    }

    public static void notifyDiscovery(BluetoothDevice device, BleScanMessage message, IBluetoothCallback callback) {
        callback.onDiscovery(device, message);
    }

    public static void notifyBondStatus(BluetoothDevice device, int status, IBluetoothCallback callback) {
        callback.onBondStatus(device, status);
    }

    public static void notifyConnectionStatus(BluetoothDevice device, int status, IBluetoothCallback callback) {
        callback.onConnection(device, status);
    }

    public static void notifyA2dpStatus(BluetoothDevice device, int status, IBluetoothCallback callback) {
        callback.onA2dpStatus(device, status);
    }

    public static void notifyHfpStatus(BluetoothDevice device, int status, IBluetoothCallback callback) {
        callback.onHfpStatus(device, status);
    }

    public static void notifyDeviceEvent(BluetoothDevice device, IBluetoothCallback callback) {
        callback.onSwitchBleDevice(device);
    }

    public static void notifyDeviceValues(BluetoothDevice device, int block, int status, IBluetoothCallback callback) {
        callback.onBleDataBlockChanged(device, block, status);
    }

    public void onConnection(BluetoothDevice device, int status) {
        callbackEvent(callback -> callback.onConnection(device, status));
    }
}
