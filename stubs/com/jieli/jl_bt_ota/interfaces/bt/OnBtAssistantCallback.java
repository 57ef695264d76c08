// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): events of the Bluetooth assistant (adapter, discovery, classic profiles).
package com.jieli.jl_bt_ota.interfaces.bt;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.model.BleScanMessage;

public interface OnBtAssistantCallback {
    void onAdapterStatus(boolean lastStatus, boolean nowStatus);

    void onDiscoveryStatus(boolean lastStatus, boolean nowStatus);

    void onDiscovery(BluetoothDevice device, BleScanMessage message);

    void onBtDeviceConnection(BluetoothDevice device, int status);

    void onA2dpStatus(BluetoothDevice device, int status);

    void onHfpStatus(BluetoothDevice device, int status);
}
