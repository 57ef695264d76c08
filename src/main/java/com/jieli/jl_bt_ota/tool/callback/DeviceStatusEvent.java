/*
 * Carries a device and one integer status, and when handled routes them to one of eight status
 * callbacks across three listener interfaces, chosen by the type code. BtAssistantCallbackManager
 * creates these events with codes 0, 1 and 2 for A2DP, connection and HFP status. The callback
 * object is cast to the interface that the code selects, so whoever creates the event must pair
 * each code with a callback of that interface.
 */
package com.jieli.jl_bt_ota.tool.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.interfaces.bt.IBluetoothCallback;
import com.jieli.jl_bt_ota.interfaces.bt.OnBtAssistantCallback;
import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;
import com.jieli.jl_bt_ota.tool.ble.BtBleCallbackManager;

public final class DeviceStatusEvent implements BaseCallbackHelper.ICallbackHandler {
    public final BluetoothDevice device;
    /**
     * Passed unchanged as the status argument. Its meaning depends on the target callback, which
     * may take A2DP, HFP, connection, bond or BLE connection state.
     */
    public final int value;
    // Selects which callback method the event is forwarded to
    public final int type;

    public DeviceStatusEvent(BluetoothDevice device, int value, int type) {
        this.device = device;
        this.value = value;
        this.type = type;
    }

    @Override
    public void onHandle(Object callback) {
        // Codes 0 to 2 go to OnBtAssistantCallback and 3 to 6 go to IBluetoothCallback. Every
        // other code, negatives included, goes to OnBtBleListener through notifyBleConnection.
        switch (type) {
            case 0:
                BtAssistantCallbackManager.notifyA2dpStatus(device, value, (OnBtAssistantCallback) callback);
                break;
            case 1:
                BtAssistantCallbackManager.notifyBtDeviceConnection(device, value, (OnBtAssistantCallback) callback);
                break;
            case 2:
                BtAssistantCallbackManager.notifyHfpStatus(device, value, (OnBtAssistantCallback) callback);
                break;
            // Codes 5 and 6 repeat the A2DP and HFP reports of codes 0 and 2, but for
            // IBluetoothCallback, so the same kind of status needs a different code for each
            // listener type.
            case 3:
                BtEventCallbackHelper.notifyConnectionStatus(device, value, (IBluetoothCallback) callback);
                break;
            case 4:
                BtEventCallbackHelper.notifyBondStatus(device, value, (IBluetoothCallback) callback);
                break;
            case 5:
                BtEventCallbackHelper.notifyA2dpStatus(device, value, (IBluetoothCallback) callback);
                break;
            case 6:
                BtEventCallbackHelper.notifyHfpStatus(device, value, (IBluetoothCallback) callback);
                break;
            default:
                BtBleCallbackManager.notifyBleConnection(device, value, (OnBtBleListener) callback);
                break;
        }
    }
}
