package app.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import app.ble.BleScanner;

import com.dravelio.glasses.scan.bean.CRPScanDevice;

import java.util.ArrayList;

/**
 * The scan's callback on the Bluetooth adapter: every device found goes into the scanner's
 * results. handler runs the scan's timeout on the main thread.
 */
public final class LeScanCallback implements BluetoothAdapter.LeScanCallback {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public BleScanner scanner;

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BleScanner current = this.scanner;
        if (device == null || current == null) {
            return;
        }
        ArrayList results = current.results;
        synchronized (results) {
            results.add(new CRPScanDevice(device, rssi, scanRecord));
        }
    }
}
