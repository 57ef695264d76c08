package app.ble;

import android.bluetooth.BluetoothAdapter;

import java.util.ArrayList;

/**
 * The state of one LE scan for glasses: the adapter that scans, the callback the adapter reports
 * to (scanCallback), the screen's listener (callback) and the devices found so far.
 */
public final class BleScanner {
    public final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public final ArrayList results = new ArrayList();
    public Object callback;
    public Object scanCallback;
}
