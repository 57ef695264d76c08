/*
 * Holds a GATT and three ints until the callback helper supplies a listener. It then reports a PHY
 * read for kind 0, or a PHY update for any other kind, through BtBleCallbackManager.
 */
package app.ble.ota;

import android.bluetooth.BluetoothGatt;

import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;
import com.jieli.jl_bt_ota.tool.ble.BtBleCallbackManager;
import com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper;

public final class GattMultiIntCallback implements BaseCallbackHelper.ICallbackHandler {
    public final int first;
    public final BluetoothGatt gatt;
    // Selects which callback manager dispatch runs
    public final int kind;
    public final int second;
    public final int third;

    /**
     * first, second and third are forwarded unchanged and in that order to both notify calls.
     */
    public GattMultiIntCallback(BluetoothGatt bluetoothGatt, int firstValue, int secondValue, int thirdValue, int kind) {
        this.kind = kind;
        this.gatt = bluetoothGatt;
        this.first = firstValue;
        this.second = secondValue;
        this.third = thirdValue;
    }

    @Override // com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper.ICallbackHandler
    public final void onHandle(Object obj) {
        int kind = this.kind;
        // The helper must pass an OnBtBleListener, or this cast throws ClassCastException.
        OnBtBleListener onBtBleListener = (OnBtBleListener) obj;
        switch (kind) {
            case 0: {
                int first = this.first;
                int second = this.second;
                BtBleCallbackManager.notifyPhyRead(this.gatt, first, second, this.third, onBtBleListener);
                return;
            }
            // Kinds other than 0, including negative ones, all end here.
            default: {
                int first = this.first;
                int second = this.second;
                BtBleCallbackManager.notifyPhyUpdate(this.gatt, first, second, this.third, onBtBleListener);
                return;
            }
        }
    }
}
