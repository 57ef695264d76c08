package app.bridge2;

import app.func.Callback;
import app.log.AppLog;

/**
 * End of BluetoothBondManager's 15 s A2DP detection window: mode 0 the timer fired, 1 it failed.
 * Either way the window closes and the combined profile state is published.
 */
public final class A2dpDetectionHandler implements Callback {
    public final BluetoothBondManager manager;
    public final int mode;

    public A2dpDetectionHandler(BluetoothBondManager manager, int mode) {
        this.manager = manager;
        this.mode = mode;
    }

    @Override
    public void accept(Object value) {
        BluetoothBondManager m = manager;
        m.a2dpProfileTimeoutSubscription = null;
        if (!m.a2dpProfileTimeoutWaiting) {
            return;
        }
        m.a2dpProfileTimeoutWaiting = false;
        if (mode == 0) {
            AppLog.logDebug("BtBluetoothDeviceManager", "BK A2DP detection timeout, publish profile state");
        } else {
            AppLog.logDebug("BtBluetoothDeviceManager", "BK A2DP detection timer failed: " + value);
        }
        m.connectLiveData.postValue(BluetoothBondManager.combineProfileState(m.a2dpProfileState, m.headsetProfileState, m.profileLinkReady));
    }
}
