/*
 * Turns on notifications for queued GATT characteristics, one per call, by enabling them locally
 * and writing the enable value to each one's client configuration descriptor. If that fails, it
 * posts a notification-disable through the shared GattHolder connection.
 */
package app.glasses.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import app.avi.util.CommonHelpers;
import ble.BleConstants;
import zenraren.GattHolder;

import java.util.List;

/**
 * Each call enables notification on the first characteristic in the list. Only a characteristic
 * that cannot notify is dropped from the list here, so the next one follows.
 */
public final class DescriptorEnabler extends GattNotifyHelper {

    /**
     * Raw list holding BluetoothGattCharacteristic entries, read and trimmed from index 0.
     */
    public List characteristics;
    public boolean enabled = false;

    public final boolean enableNotifications(BluetoothGatt bluetoothGatt) {
        boolean notification = true;
        if (!this.characteristics.isEmpty()) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic) this.characteristics.get(0);
            CommonHelpers.logVerbose("enableNotifyCharacteristic: " + bluetoothGattCharacteristic.getUuid());
            notification = false;
            // Bit 16 is the notify property, so a non-notifying entry is removed and the call
            // repeats on the next one.
            if (bluetoothGatt != null && (bluetoothGattCharacteristic.getProperties() & 16) == 0) {
                this.characteristics.remove(0);
                return enableNotifications(bluetoothGatt);
            }
            if (bluetoothGatt != null) {
                if (bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true)) {
                    BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(BleConstants.clientConfigUuid);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        notification = bluetoothGatt.writeDescriptor(descriptor);
                    } else {
                        notification = false;
                    }
                }
                // Covers a refused local enable, a missing descriptor and a failed descriptor
                // write.
                if (!notification) {
                    GattNotifyHelper.postDisableNotify(GattHolder.getInstance().getBluetoothGatt());
                }
            }
        }
        // A successful write leaves its entry queued, so this is true only when nothing remains,
        // for example an empty list.
        return notification && this.characteristics.isEmpty();
    }
}
