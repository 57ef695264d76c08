/*
 * Pairs a GATT characteristic with a progress callback. A Command holds one when its builder sets
 * readTarget, and null otherwise.
 */
package app.command;

import app.binding2.ProgressCallback;

import android.bluetooth.BluetoothGattCharacteristic;

public final class ReadTarget {
    private final BluetoothGattCharacteristic characteristic;
    private final ProgressCallback callback;

    public ReadTarget(BluetoothGattCharacteristic characteristic, ProgressCallback callback) {
        this.characteristic = characteristic;
        this.callback = callback;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public ProgressCallback getCallback() {
        return callback;
    }
}
