/*
 * Holds one scan result, a device together with its BleScanMessage. When handled, it delivers the
 * result to OnBtAssistantCallback for code 0 and to IBluetoothCallback for every other code.
 */
package com.jieli.jl_bt_ota.tool.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.interfaces.bt.IBluetoothCallback;
import com.jieli.jl_bt_ota.interfaces.bt.OnBtAssistantCallback;
import com.jieli.jl_bt_ota.model.BleScanMessage;

public final class DeviceScanEvent implements BaseCallbackHelper.ICallbackHandler {
    public final int type;
    public final BluetoothDevice device;
    public final BleScanMessage message;

    public DeviceScanEvent(BluetoothDevice d, BleScanMessage m, int type) {
        this.type = type;
        device = d;
        message = m;
    }


    @Override
    public void onHandle(Object callback) {
        // BtAssistantCallbackManager.onDiscovery builds this event with code 0. The callback
        // passed in must implement the interface that the code selects, or the cast fails.
        switch (type) {
            case 0:
                BtAssistantCallbackManager.notifyDiscovery(device, message, (OnBtAssistantCallback) callback);
                break;
            default:
                BtEventCallbackHelper.notifyDiscovery(device, message, (IBluetoothCallback) callback);
                break;
        }
    }
}
