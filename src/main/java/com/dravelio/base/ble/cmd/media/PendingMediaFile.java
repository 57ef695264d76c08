/*
 * Describes one pending media file path together with the device it belongs to, with fields named
 * for Gson. The constructors and withPath normalize every string on the way in: null becomes
 * empty, whitespace is trimmed and the address is upper-cased. The getters and key builders
 * normalize again on the way out, so an object Gson fills through the private constructor behaves
 * like one built in code. The identity and unique keys join the normalized fields with the
 * unit-separator character. isForCurrentDevice compares the address with the one saved in device
 * preferences.
 */
package com.dravelio.base.ble.cmd.media;

import app.binding.DeviceCache;

import java.util.Locale;

import com.google.gson.annotations.SerializedName;

public final class PendingMediaFile {
    @SerializedName("path")
    private String path;

    @SerializedName("device_address")
    private String deviceAddress;

    @SerializedName("firmware_type")
    private String firmwareType;

    @SerializedName("allwinner_firmware_version")
    private String allwinnerFirmwareVersion;

    @SerializedName("photo_portrait")
    private boolean photoPortrait;

    @SerializedName("bk_device")
    private boolean bkDevice;

    /**
     * Left for Gson, which can then set the fields directly with null or untrimmed strings; this
     * is why reads normalize again.
     */
    private PendingMediaFile() {
    }

    /**
     * bkDevice defaults to false.
     */
    public PendingMediaFile(String path, String deviceAddress, String firmwareType, String allwinnerFirmwareVersion, boolean photoPortrait) {
        this(path, deviceAddress, firmwareType, allwinnerFirmwareVersion, photoPortrait, false);
    }

    public PendingMediaFile(String path, String deviceAddress, String firmwareType, String allwinnerFirmwareVersion, boolean photoPortrait, boolean bkDevice) {
        this.path = trimOrEmpty(path);
        this.deviceAddress = normalizeAddress(deviceAddress);
        this.firmwareType = trimOrEmpty(firmwareType);
        this.allwinnerFirmwareVersion = trimOrEmpty(allwinnerFirmwareVersion);
        this.photoPortrait = photoPortrait;
        this.bkDevice = bkDevice;
    }

    /**
     * For example, "  aa:bb " becomes "AA:BB" and null becomes "". Locale.US keeps the case
     * mapping the same whatever the device locale is.
     */
    public static String normalizeAddress(String address) {
        return trimOrEmpty(address).toUpperCase(Locale.US);
    }

    public static String trimOrEmpty(String value) {
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    /**
     * Only the path changes; the other fields are copied, normalized again, into a new instance,
     * and this one is left as it was.
     */
    public final PendingMediaFile withPath(String newPath) {
        return new PendingMediaFile(
                newPath,
                normalizeAddress(this.deviceAddress),
                trimOrEmpty(this.firmwareType),
                trimOrEmpty(this.allwinnerFirmwareVersion),
                this.photoPortrait,
                this.bkDevice
        );
    }

    public final String getPath() {
        return trimOrEmpty(path);
    }

    /**
     * Adds bkDevice to the identity key, so two entries that differ only in that flag share an
     * identity key but have different unique keys.
     */
    public final String getUniqueKey() {
        return getIdentityKey() + "\u001F" + bkDevice;
    }

    public final String getIdentityKey() {
        return normalizeAddress(deviceAddress) + "\u001F"
                + trimOrEmpty(firmwareType) + "\u001F"
                + trimOrEmpty(allwinnerFirmwareVersion) + "\u001F"
                + photoPortrait;
    }

    public final boolean hasDeviceAddress() {
        return !normalizeAddress(deviceAddress).isEmpty();
    }

    public final boolean isBkDevice() {
        return bkDevice;
    }

    public final boolean isPhotoPortrait() {
        return photoPortrait;
    }

    /**
     * Returns false when this entry has no address, even if the stored address is also empty;
     * otherwise case and surrounding spaces on either side don't affect the match.
     */
    public final boolean isForCurrentDevice() {
        return hasDeviceAddress() && normalizeAddress(deviceAddress)
                .equals(normalizeAddress(DeviceCache.getPref("device_address")));
    }
}
