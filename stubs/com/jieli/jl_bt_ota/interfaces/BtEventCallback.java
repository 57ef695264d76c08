// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): an IBluetoothCallback whose events do nothing until a subclass overrides them.
package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.interfaces.bt.IBluetoothCallback;
import com.jieli.jl_bt_ota.model.BleScanMessage;

public abstract class BtEventCallback implements IBluetoothCallback {
    @Override public void onAdapterStatus(boolean enabled, boolean hasBle) { }
    @Override public void onDiscoveryStatus(boolean ble, boolean started) { }
    @Override public void onDiscovery(BluetoothDevice device, BleScanMessage message) { }
    @Override public void onBondStatus(BluetoothDevice device, int status) { }
    @Override public void onConnection(BluetoothDevice device, int status) { }
    @Override public void onA2dpStatus(BluetoothDevice device, int status) { }
    @Override public void onHfpStatus(BluetoothDevice device, int status) { }
    @Override public void onSwitchBleDevice(BluetoothDevice device) { }
    @Override public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) { }
}
