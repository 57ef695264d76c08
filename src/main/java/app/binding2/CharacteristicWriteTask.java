/*
 * Wraps one GATT characteristic write as a BooleanSupplier, so a caller can run it later and learn
 * whether Android accepted the request.
 */
package app.binding2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.function.BooleanSupplier;

public final class CharacteristicWriteTask implements BooleanSupplier {
    public final GattWriteArbiter owner;
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;

    public CharacteristicWriteTask(GattWriteArbiter owner, BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic) {
        this.owner = owner;
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    @Override
    public final boolean getAsBoolean() {
        GattWriteArbiter arbiter = this.owner;

        arbiter.getClass();
        BluetoothGatt bluetoothGatt = this.gatt;
        BluetoothGattCharacteristic ch = this.characteristic;

        // The return value only says whether the write was started; the write's outcome arrives
        // later through the GATT callback.
        return bluetoothGatt.writeCharacteristic(ch);
    }
}
