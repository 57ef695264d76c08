/*
 * Holds the outcome of profile matching: the profile that matched and the session built on it. Its
 * getters turn a missing profile or session into null, UNKNOWN or an empty list, so callers need
 * not check the fields first.
 */
package app.ble;

import app.command.DeviceSession;
import app.command.DeviceType;
import app.device.BkGattProfile;
import app.glasses.log.GattDeviceProfile;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;

public final class DeviceServices {
    public GattDeviceProfile myProfile;
    public BkGattProfile bkProfile;
    public DeviceSession session;

    /**
     * Null unless myProfile is set, for example after the Bk profile matched instead.
     */
    public final BluetoothGattCharacteristic getAsrAuthCharacteristic() {
        if (this.myProfile == null) {
            return null;
        }
        return this.myProfile.getAsrAuthCharacteristic();
    }

    public final BkGattProfile getBkProfile() {
        return this.bkProfile;
    }

    public final BluetoothGattCharacteristic getCmdWriteCharacteristic() {
        if (this.myProfile == null) {
            return null;
        }
        return this.myProfile.getCmdWriteCharacteristic();
    }

    /**
     * With no session, for example after no profile matched, this reports UNKNOWN rather than
     * throwing.
     */
    public final DeviceType getDeviceType() {
        if (this.session == null) {
            return DeviceType.UNKNOWN;
        }
        return this.session.getDeviceType();
    }

    public final GattDeviceProfile getMyProfile() {
        return this.myProfile;
    }

    /**
     * Builds a new list on each call, so callers may change it without touching the profile's own
     * collection. Without a session the list is empty, not null.
     */
    public final List<BluetoothGattCharacteristic> getNotifyCharacteristicList() {
        if (this.session != null) {
            return new ArrayList<>(this.session.getProfile().getNotifyCharacteristics());
        }
        return new ArrayList<>();
    }

    public final DeviceSession getSession() {
        return this.session;
    }
}
