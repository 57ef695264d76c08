package app.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import app.ble.BleScanner;

import com.dravelio.glasses.scan.bean.CRPScanDevice;
import com.dravelio.glasses.users.guide.GuideScannedActivity;

import library.ActionCallback;

import java.util.ArrayList;

/**
 * The adapter's callback for one LE scan of the glasses search: each result is kept in the scan's
 * results and handed to the screen that listens (the scan's callback). handler holds the scan's
 * timeout on the main thread.
 */
public final class LeScanCallback implements BluetoothAdapter.LeScanCallback {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public BleScanner scanner;

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        CRPScanDevice scanDevice = new CRPScanDevice(device, rssi, scanRecord);
        ((ArrayList) scanner.results).add(scanDevice);
        ActionCallback listener = (ActionCallback) scanner.callback;
        GuideScannedActivity.onDeviceScanned((GuideScannedActivity) listener.owner, scanDevice);
    }
}
