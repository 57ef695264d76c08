/*
 * Device capabilities: its type, the characteristics to subscribe to, and the write characteristic
 * chosen for each command.
 */
package app.command;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

/**
 * 设备能力描述，负责暴露特征、事件通道以及初始化流程。
 */
public interface DeviceProfile {

    DeviceType getDeviceType();

    List<BluetoothGattCharacteristic> getNotifyCharacteristics();

    BluetoothGattCharacteristic getWriteCharacteristic(Command command);

    boolean enableNotifications(List<BluetoothGattCharacteristic> characteristics);
}
