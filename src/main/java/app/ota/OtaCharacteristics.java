/*
 * Holds the OTA write and notify characteristics found by service discovery; either may be null.
 */
package app.ota;

import android.bluetooth.BluetoothGattCharacteristic;

public final class OtaCharacteristics {
    public BluetoothGattCharacteristic writeCharacteristic;   // 写入特征（发送数据）
    public BluetoothGattCharacteristic notifyCharacteristic;  // 通知特征（接收数据）
}
