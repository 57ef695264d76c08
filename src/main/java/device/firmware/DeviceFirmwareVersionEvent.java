package device.firmware;

/**
 * Posted on the EventBus once a version query round has brought in the glasses' firmware and audio
 * versions: the device's address and its firmware version. The settings, firmware update and OTA
 * recovery screens run their deferred checks on it.
 */
public final class DeviceFirmwareVersionEvent {
    public final String address;
    public final String version;

    public DeviceFirmwareVersionEvent(String address, String version) {
        this.address = address;
        this.version = version;
    }
}
