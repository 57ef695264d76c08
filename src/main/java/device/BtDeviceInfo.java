package device;

import android.bluetooth.BluetoothDevice;

/**
 * 设备基本信息
 */
public interface BtDeviceInfo {

    /**
     * 名字。
     */
    String getName();

    /**
     * 地址。
     */
    String getAddress();

    /**
     * Android 原生
     */
    BluetoothDevice getBluetoothDevice();
}
