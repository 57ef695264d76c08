package app.ota2;

/**
 * Posted on the EventBus when a BK OTA follow-up has the glasses' fresh versions: the firmware
 * screen refreshes them and goes on with its follow-up query.
 */
public final class FirmwareVersionsEvent {
    public final String coreVersion;
    public final String visionVersion;

    public FirmwareVersionsEvent(String coreVersion, String visionVersion) {
        this.coreVersion = coreVersion;
        this.visionVersion = visionVersion;
    }
}
