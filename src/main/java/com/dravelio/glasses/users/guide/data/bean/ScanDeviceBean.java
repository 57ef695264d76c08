/*
 * Describes one device found during a scan, holding its name, address and signal strength, plus a
 * battery level and firmware type set later. It builds that device's preview image and video URLs
 * from the ConfigApiStores prefixes, and it implements Parcelable so it can travel between
 * components.
 */
package com.dravelio.glasses.users.guide.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravelio.glasses.users.guide.data.api.ConfigApiStores;

public class ScanDeviceBean implements Parcelable {

    /**
     * Name, address and rssi are final and fixed at construction. Battery and firmware type are
     * filled in afterwards through setters.
     */
    private final String name;
    private final String address;
    private final int rssi;
    /**
     * Defaults to 0 until setBattery is called, which hasBattery treats as "no level".
     */
    private int battery;
    private String firmwareType;

    public ScanDeviceBean(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Any value of 0 or below counts as no battery reading.
     */
    public boolean hasBattery() {
        return battery > 0;
    }

    /**
     * Firmware type wins when it is non-empty. For example, a device with an empty firmware type
     * and the name G1 returns DEVICE_NAME_PREVIEW_URL + "G1". The name is appended without
     * encoding.
     */
    public String getPreviewUrl() {
        if (!TextUtils.isEmpty(firmwareType)) {
            return ConfigApiStores.DEVICE_FIRMWARE_PREVIEW_URL + firmwareType;
        } else {
            return ConfigApiStores.DEVICE_NAME_PREVIEW_URL + name;
        }
    }

    /**
     * Always keyed by device name, even when a firmware type is known.
     */
    public String getPreviewVideoUrl() {
        return ConfigApiStores.DEVICE_NAME_PREVIEW_VIDEO_URL + name;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getFirmwareType() {
        return firmwareType;
    }

    public void setFirmwareType(String firmwareType) {
        this.firmwareType = firmwareType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * shifts every later value.
     */
    public ScanDeviceBean(Parcel in) {
        name = in.readString();
        address = in.readString();
        rssi = in.readInt();
        battery = in.readInt();
        firmwareType = in.readString();
    }

    public static final Creator<ScanDeviceBean> CREATOR = new Creator<ScanDeviceBean>() {
        @Override
        public ScanDeviceBean createFromParcel(Parcel in) {
            return new ScanDeviceBean(in);
        }

        @Override
        public ScanDeviceBean[] newArray(int size) {
            return new ScanDeviceBean[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(rssi);
        dest.writeInt(battery);
        dest.writeString(firmwareType);
    }
}
