package com.dravelio.glasses.scan.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A device the scan found: the device, its signal strength and its advertising record (null for a
 * device taken from the bonded list).
 */
public class CRPScanDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public CRPScanDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
