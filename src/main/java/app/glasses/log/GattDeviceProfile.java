/*
 * Locates the command and ASR-auth GATT characteristics by matching fragments of service and
 * characteristic UUIDs, then hands them out for notification setup and for writing commands.
 * enableNotifications is the method here that fills the three fields, so it has to run first; the
 * getters and getWriteCharacteristic return whatever it stored. Writes are routed by command
 * channel: ASR_AUTH commands go to their own characteristic, and every other command shares the
 * command write characteristic.
 */
package app.glasses.log;

import app.avi.util.CommonHelpers;
import app.command.Channel;
import app.command.Command;
import app.command.DeviceProfile;
import app.command.DeviceType;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

public final class GattDeviceProfile implements DeviceProfile {
    public BluetoothGattCharacteristic cmdNotifyCharacteristic;
    public BluetoothGattCharacteristic cmdWriteCharacteristic;
    public BluetoothGattCharacteristic asrAuthCharacteristic;

    @Override
    public boolean enableNotifications(List services) {
        // A null service list reports failure without touching the fields.
        if (services != null) {
            for (BluetoothGattService s : (List<BluetoothGattService>) services) {
                // Upper-casing makes the hex matching below independent of the case of the UUID
                // string. Matching uses contains, so the four characters may sit anywhere in the
                // UUID.
                String serviceUUID = s.getUuid().toString().toUpperCase();
                CommonHelpers.logInfo("serviceUuid: " + serviceUUID);
                List<BluetoothGattCharacteristic> characteristics = s.getCharacteristics();
                if (serviceUUID.contains("FEA8")) {
                    for (BluetoothGattCharacteristic c : characteristics) {
                        String characteristicUUID = c.getUuid().toString().toUpperCase();
                        CommonHelpers.logInfo("characteristicUuid: " + characteristicUUID);
                        if (characteristicUUID.contains("FE10")) {
                            cmdNotifyCharacteristic = c;
                        } else if (characteristicUUID.contains("FE11")) {
                            cmdWriteCharacteristic = c;
                        }
                    }
                } else if (serviceUUID.contains("3802")) {
                    for (BluetoothGattCharacteristic c : characteristics) {
                        String characteristicUUID = c.getUuid().toString().toUpperCase();
                        CommonHelpers.logInfo("characteristicUuid: " + characteristicUUID);
                        if (characteristicUUID.contains("4A02")) {
                            asrAuthCharacteristic = c;
                        }
                    }
                }
            }
            // Success needs only the two command characteristics. The ASR-auth characteristic does
            // not affect the result.
            return cmdWriteCharacteristic != null && cmdNotifyCharacteristic != null;
        }
        return false;
    }

    @Override
    public List<BluetoothGattCharacteristic> getNotifyCharacteristics() {
        // Both entries are added in a fixed order, command notify first, whether or not discovery
        // set them.
        List<BluetoothGattCharacteristic> result = new ArrayList<>();
        result.add(this.cmdNotifyCharacteristic);
        result.add(asrAuthCharacteristic);
        return result;
    }

    @Override
    public BluetoothGattCharacteristic getWriteCharacteristic(Command command) {
        // A null command falls through to the command write characteristic.
        if (command != null && command.getChannel() == Channel.ASR_AUTH) {
            return this.asrAuthCharacteristic;
        }
        return this.cmdWriteCharacteristic;
    }

    public BluetoothGattCharacteristic getCmdNotifyCharacteristic() {
        return this.cmdNotifyCharacteristic;
    }

    public BluetoothGattCharacteristic getCmdWriteCharacteristic() {
        return this.cmdWriteCharacteristic;
    }

    public BluetoothGattCharacteristic getAsrAuthCharacteristic() {
        return this.asrAuthCharacteristic;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.DEVICE_MY;
    }
}
