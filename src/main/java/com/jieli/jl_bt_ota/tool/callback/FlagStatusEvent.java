/*
 * Carries a pair of booleans, the previous and the current state, and forwards them to an
 * adapter-status or discovery-status callback chosen by the type code.
 */
package com.jieli.jl_bt_ota.tool.callback;

import com.jieli.jl_bt_ota.interfaces.bt.IBluetoothCallback;
import com.jieli.jl_bt_ota.interfaces.bt.OnBtAssistantCallback;

public final class FlagStatusEvent implements BaseCallbackHelper.ICallbackHandler {
    /**
     * BtAssistantCallbackManager passes its lastStatus as firstFlag and its nowStatus as
     * secondFlag.
     */
    public final boolean firstFlag, secondFlag;
    public final int type;

    public FlagStatusEvent(boolean flag1, boolean flag2, int type) {
        firstFlag = flag1;
        secondFlag = flag2;
        this.type = type;
    }
    @Override
    public void onHandle(Object callback) {
        // Codes 0 and 1 go to OnBtAssistantCallback for discovery and adapter status. Code 2 and
        // every other value go to IBluetoothCallback for adapter and discovery status, so
        // discovery is code 0 for one interface but falls to the default for the other.
        switch (type) {
            case 0:
                BtAssistantCallbackManager.notifyDiscoveryStatus(firstFlag, secondFlag, (OnBtAssistantCallback) callback);
                break;
            case 1:
                BtAssistantCallbackManager.notifyAdapterStatus(firstFlag, secondFlag, (OnBtAssistantCallback) callback);
                break;
            case 2:
                BtEventCallbackHelper.notifyAdapterStatus(firstFlag, secondFlag, (IBluetoothCallback) callback);
                break;
            default:
                BtEventCallbackHelper.notifyDiscoveryStatus(firstFlag, secondFlag, (IBluetoothCallback) callback);
                break;
        }
    }
}
