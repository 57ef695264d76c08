/*
 * Holds the shared CommandResponseState and posts enable or disable notification work for a GATT
 * to the main thread with no delay, using flag 1 for enable and 0 for disable.
 */
package app.glasses.command;

import android.bluetooth.BluetoothGatt;

import app.mainhandler.MainThread;

public abstract class GattNotifyHelper {

    public static final CommandResponseState responseState = new CommandResponseState();

    public static synchronized void postEnableNotify(BluetoothGatt gatt) {
        MainThread.postDelayed(new GattDelayedTask(gatt, 1), 0L);
    }

    public static synchronized void postDisableNotify(BluetoothGatt gatt) {
        MainThread.postDelayed(new GattDelayedTask(gatt, 0), 0L);
    }
}
