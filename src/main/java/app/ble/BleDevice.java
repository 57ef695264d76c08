package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import device.BtDeviceInfo;

/**
 * One remote glasses device. createGatt makes a fresh connector for each attempt; session is the
 * latest one, which disconnect tears down under lock.
 */
public final class BleDevice implements BtDeviceInfo {
    public final Context context;
    public final BluetoothDevice device;
    public final BluetoothManager bluetoothManager;
    public final Object lock = new Object();
    public BleGatt session;

    public BleDevice(Context context, BluetoothDevice device, BluetoothManager bluetoothManager) {
        this.context = context;
        this.device = device;
        this.bluetoothManager = bluetoothManager;
    }

    /**
     * The previous connector, if any, is disconnected first, so at most one GATT link is open.
     */
    public final BleGatt createGatt() {
        synchronized (lock) {
            if (session != null) {
                session.disconnect();
            }
            session = new BleGatt(this);
            return session;
        }
    }

    @Override
    public String getName() {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public String getAddress() {
        return device.getAddress();
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return device;
    }
}
