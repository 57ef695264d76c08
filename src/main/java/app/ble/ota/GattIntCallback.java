/*
 * Holds a GATT and two ints until the callback helper supplies a listener. It then reports either
 * a connection state change or an MTU change through BtBleCallbackManager.
 */
package app.ble.ota;

import android.bluetooth.BluetoothGatt;

import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;
import com.jieli.jl_bt_ota.tool.ble.BtBleCallbackManager;
import com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper;

public final class GattIntCallback implements BaseCallbackHelper.ICallbackHandler {
    public final BluetoothGatt gatt;
    // Selects which callback manager dispatch runs
    public final int kind;
    public final int second;
    public final int third;

    /**
     * second and third reach the manager in that order, so callers must pass them in the order the
     * manager's notify methods expect.
     */
    public GattIntCallback(BluetoothGatt bluetoothGatt, int secondValue, int thirdValue, int kind) {
        this.kind = kind;
        this.gatt = bluetoothGatt;
        this.second = secondValue;
        this.third = thirdValue;
    }

    @Override // com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper.ICallbackHandler
    public final void onHandle(Object obj) {
        int kind = this.kind;
        OnBtBleListener onBtBleListener = (OnBtBleListener) obj;
        switch (kind) {
            case 0:
                BtBleCallbackManager.notifyConnectionStateChange(this.gatt, this.second, this.third, onBtBleListener);
                return;
            // Any kind except 0 reports an MTU change.
            default:
                BtBleCallbackManager.notifyMtuChanged(this.gatt, this.second, this.third, onBtBleListener);
                return;
        }
    }
}
