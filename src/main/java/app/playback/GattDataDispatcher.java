package app.playback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.jieli.jl_bt_ota.interfaces.bt.OnBtBleListener;

/**
 * Hands the bytes of a GATT event that carries them (characteristic changed or read, descriptor
 * read) to a JieLi BLE listener the way Android before API 33 does: the value is set on the
 * characteristic or descriptor, where the listener reads it, and the listener's event is called.
 */
public final class GattDataDispatcher {
    private GattDataDispatcher() {
    }

    public static void dispatchCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, OnBtBleListener listener) {
        characteristic.setValue(value);
        listener.onCharacteristicChanged(gatt, characteristic);
    }

    public static void dispatchCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status, OnBtBleListener listener) {
        characteristic.setValue(value);
        listener.onCharacteristicRead(gatt, characteristic, status);
    }

    public static void dispatchDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value, OnBtBleListener listener) {
        descriptor.setValue(value);
        listener.onDescriptorRead(gatt, descriptor, status);
    }
}
