// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): the BLE GATT events the SDK's BLE manager hands on.
package com.jieli.jl_bt_ota.interfaces.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface OnBtBleListener {
    void onBleConnection(BluetoothDevice device, int status);

    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    void onSwitchBleDevice(BluetoothDevice device);

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onConnectionUpdatedCallback(BluetoothGatt gatt, int interval, int latency, int timeout, int status);

    void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status);

    void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status);
}
