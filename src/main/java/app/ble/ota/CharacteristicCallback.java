/*
 * Carries one characteristic read or write result until the callback helper hands it a listener.
 * It then reports the result through BtBleCallbackManager with the GATT, characteristic and int
 * captured at construction.
 */
package app.ble.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;
import com.jieli.jl_bt_ota.tool.ble.BtBleCallbackManager;
import com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper;

public final class CharacteristicCallback implements BaseCallbackHelper.ICallbackHandler {
    public final int arg;
    public final BluetoothGattCharacteristic characteristic;
    public final BluetoothGatt gatt;
    // Selects which callback manager dispatch runs
    public final int kind;

    /**
     * The int is stored as given and passed unchanged to the listener call.
     */
    public CharacteristicCallback(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int value, int kind) {
        this.kind = kind;
        this.gatt = bluetoothGatt;
        this.characteristic = bluetoothGattCharacteristic;
        this.arg = value;
    }

    @Override // com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper.ICallbackHandler
    public final void onHandle(Object obj) {
        int kind = this.kind;
        // The helper must pass an OnBtBleListener, or this cast throws ClassCastException.
        OnBtBleListener onBtBleListener = (OnBtBleListener) obj;
        switch (kind) {
            case 0:
                BtBleCallbackManager.notifyCharacteristicRead(this.gatt, this.characteristic, this.arg, onBtBleListener);
                return;
            // Every kind other than 0, not only 1, reports a write; DescriptorCallback uses the
            // opposite order.
            default:
                BtBleCallbackManager.notifyCharacteristicWrite(this.gatt, this.characteristic, this.arg, onBtBleListener);
                return;
        }
    }
}
