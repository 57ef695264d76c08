package zenraren;

import android.bluetooth.BluetoothGatt;

/**
 * A plain mutable holder with no locking; getInstance always returns ZenraRen.instance, and both
 * gatt fields start null.
 */
public final class GattHolder {
    public BluetoothGatt otaGatt;
    public BluetoothGatt gatt;
    public int mtu;

    public static GattHolder getInstance() {
        return ZenraRen.instance;
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    public int getMtu() {
        return mtu;
    }

    public BluetoothGatt getOtaBluetoothGatt() {
        return otaGatt;
    }
}
