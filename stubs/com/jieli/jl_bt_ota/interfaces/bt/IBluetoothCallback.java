// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): Bluetooth events the OTA manager reports to its registered callbacks.
package com.jieli.jl_bt_ota.interfaces.bt;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.model.BleScanMessage;

public interface IBluetoothCallback {
    void onAdapterStatus(boolean enabled, boolean hasBle);

    void onDiscoveryStatus(boolean ble, boolean started);

    void onDiscovery(BluetoothDevice device, BleScanMessage message);

    void onBondStatus(BluetoothDevice device, int status);

    void onConnection(BluetoothDevice device, int status);

    void onA2dpStatus(BluetoothDevice device, int status);

    void onHfpStatus(BluetoothDevice device, int status);

    void onSwitchBleDevice(BluetoothDevice device);

    void onBleDataBlockChanged(BluetoothDevice device, int block, int status);
}
