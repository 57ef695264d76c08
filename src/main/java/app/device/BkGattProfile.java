/*
 * Describes one device's GATT layout to the command layer. enableNotifications scans the
 * discovered services and caches characteristics matched by UUID, and the other methods hand out
 * those cached references. It must run after service discovery and before getNotifyCharacteristics
 * or getWriteCharacteristic, which otherwise return nulls. The cached fields are not cleared
 * between scans, so a reference from an earlier scan survives when a later scan lacks it.
 */
package app.device;

import app.command.Channel;
import app.command.Command;
import app.command.DeviceProfile;
import app.command.DeviceType;

import app.avi.util.CommonHelpers;

import ble.BleConstants;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BkGattProfile implements DeviceProfile {
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic commandWriteCharacteristic;
    public BluetoothGattCharacteristic writeCharacteristicChannel1;
    public BluetoothGattCharacteristic writeCharacteristicChannel2;
    public BluetoothGattCharacteristic notifyCharacteristicEA07;
    public BluetoothGattCharacteristic batteryLevelCharacteristic;

    public static boolean isSameCharacteristic(BluetoothGattCharacteristic characteristic, BluetoothGattCharacteristic other) {
        // Returns false when the first argument is null. The second must be non-null, because its
        // UUID is read without a check. Only UUIDs are compared, so equal UUIDs in different
        // services count as the same.
        return characteristic != null && characteristic.getUuid().equals(other.getUuid());
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.DEVICE_BK;
    }

    @Override
    public final boolean enableNotifications(List services) {
        if (services == null) return false;
        for (BluetoothGattService service : (List<BluetoothGattService>) services) {
            // UUID.toString gives lowercase hex, so the value is uppercased to compare against the
            // uppercase literals below.
            String serviceUuid = service.getUuid().toString().toUpperCase();
            CommonHelpers.logInfo("serviceUuid: " + serviceUuid);
            if ("0000FA00-0000-1000-8000-00805F9B34FB".equals(serviceUuid)) {
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                // Each known UUID fills one field. A repeated UUID later in the list replaces the
                // earlier match, and unknown UUIDs are ignored.
                for (BluetoothGattCharacteristic charac : characteristics) {
                    String uuid = charac.getUuid().toString().toUpperCase();
                    CommonHelpers.logInfo("characteristicUuid: " + uuid);
                    if ("0000EA01-0000-1000-8000-00805F9B34FB".equals(uuid)) {
                        this.notifyCharacteristic = charac;
                    } else if ("0000EA02-0000-1000-8000-00805F9B34FB".equals(uuid)) {
                        this.commandWriteCharacteristic = charac;
                    } else if ("0000EA05-0000-1000-8000-00805F9B34FB".equals(uuid)) {
                        this.writeCharacteristicChannel1 = charac;
                    } else if ("0000EA06-0000-1000-8000-00805F9B34FB".equals(uuid)) {
                        this.writeCharacteristicChannel2 = charac;
                    } else if ("0000EA07-0000-1000-8000-00805F9B34FB".equals(uuid)) {
                        this.notifyCharacteristicEA07 = charac;
                    }
                }
            } else if ("0000180F-0000-1000-8000-00805F9B34FB".equals(serviceUuid)) {
                BluetoothGattCharacteristic batteryChar = service.getCharacteristic(UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB"));
                // Kept only if it supports notify and carries the client configuration descriptor;
                // otherwise the field keeps its previous value.
                if (batteryChar != null && (batteryChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    if (batteryChar.getDescriptor(BleConstants.clientConfigUuid) != null) {
                        this.batteryLevelCharacteristic = batteryChar;
                    }
                }
            }
        }
        // Only the main notify and command-write characteristics are required. The two channel
        // writers, the EA07 notifier and battery level may be null.
        return this.notifyCharacteristic != null && this.commandWriteCharacteristic != null;
    }

    @Override
    public List<BluetoothGattCharacteristic> getNotifyCharacteristics() {
        // Always three entries in this fixed order, any of which may be null, so callers must skip
        // nulls.
        List<BluetoothGattCharacteristic> list = new ArrayList<>();
        list.add(this.notifyCharacteristic);
        list.add(this.notifyCharacteristicEA07);
        list.add(this.batteryLevelCharacteristic);
        return list;
    }

    @Override
    public BluetoothGattCharacteristic getWriteCharacteristic(Command command) {
        // A null command is routed as COMMAND.
        Channel channel = command == null ? Channel.COMMAND : command.getChannel();
        // Channel ordinals 1 and 2 use the dedicated write characteristics
        switch (channel.ordinal()) {
            case 1:
                return this.writeCharacteristicChannel1;
            case 2:
                return this.writeCharacteristicChannel2;
            // Routing depends on Channel's declaration order, so reordering that enum changes
            // which characteristic a command uses. Any result may be null if that characteristic
            // was not found.
            default:
                return this.commandWriteCharacteristic;
        }
    }
}
