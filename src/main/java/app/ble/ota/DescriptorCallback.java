/*
 * Carries one descriptor read or write result until the callback helper supplies a listener. It
 * then reports the result through BtBleCallbackManager with the GATT, descriptor and int captured
 * at construction.
 */
package app.ble.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;
import com.jieli.jl_bt_ota.tool.ble.BtBleCallbackManager;
import com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper;

public final class DescriptorCallback implements BaseCallbackHelper.ICallbackHandler {
    public final int arg;
    public final BluetoothGattDescriptor descriptor;
    public final BluetoothGatt gatt;
    // Selects which callback manager dispatch runs
    public final int kind;

    /**
     * Arguments are stored as given; neither GATT object is checked for null here.
     */
    public DescriptorCallback(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int value, int kind) {
        this.kind = kind;
        this.gatt = bluetoothGatt;
        this.descriptor = bluetoothGattDescriptor;
        this.arg = value;
    }

    @Override // com.jieli.jl_bt_ota.tool.callback.BaseCallbackHelper.ICallbackHandler
    public final void onHandle(Object obj) {
        int kind = this.kind;
        // A non-listener object makes this cast throw ClassCastException.
        OnBtBleListener onBtBleListener = (OnBtBleListener) obj;
        switch (kind) {
            // Kind 0 means write here, unlike CharacteristicCallback where 0 means read; any other
            // kind reports a read.
            case 0:
                BtBleCallbackManager.notifyDescriptorWrite(this.gatt, this.descriptor, this.arg, onBtBleListener);
                return;
            default:
                BtBleCallbackManager.notifyDescriptorRead(this.gatt, this.descriptor, this.arg, onBtBleListener);
                return;
        }
    }
}
