package app.glasses.command;

import android.bluetooth.BluetoothGatt;

/**
 * One GATT step posted to the main thread: kind 0 disconnects the link, kind 1 closes the GATT
 * (after a disconnection, a release or a stale callback), kind 2 discovers the services of a new
 * connection. A null GATT is skipped.
 */
public final class GattDelayedTask implements Runnable {
    public final BluetoothGatt gatt;
    public final int kind;

    public GattDelayedTask(BluetoothGatt gatt, int kind) {
        this.gatt = gatt;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (gatt == null) {
            return;
        }
        switch (kind) {
            case 0:
                gatt.disconnect();
                break;
            case 1:
                gatt.close();
                break;
            default:
                gatt.discoverServices();
                break;
        }
    }
}
