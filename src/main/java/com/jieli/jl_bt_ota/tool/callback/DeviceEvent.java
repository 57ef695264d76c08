/*
 * Carries a Bluetooth device and a type code. When handled, it forwards the device to
 * IBluetoothCallback through BtEventCallbackHelper for code 0, and for every other code it reports
 * a BLE device switch to OnBtBleListener.
 */
package com.jieli.jl_bt_ota.tool.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.interfaces.bt.IBluetoothCallback;
import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;
import com.jieli.jl_bt_ota.tool.ble.BtBleCallbackManager;

public final class DeviceEvent implements BaseCallbackHelper.ICallbackHandler {
    public final BluetoothDevice device;
    public final int  type;

    public DeviceEvent(BluetoothDevice device, int type) {
        this.type = type;
        this.device = device;
    }

    @Override
    public void onHandle(Object callback) {
        // The callback is cast to the interface that the code selects, so a callback of the wrong
        // kind for the code throws ClassCastException.
        switch (type) {
            case 0:
                BtEventCallbackHelper.notifyDeviceEvent(device, (IBluetoothCallback) callback);
                break;
            default:
                BtBleCallbackManager.notifySwitchBleDevice(device, (OnBtBleListener) callback);
                break;
        }
    }
}
