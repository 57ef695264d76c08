package app.elvevo;

/**
 * BK OTA 会话状态对象，包含代际计数、目标设备地址及可重置的状态字段。
 */
public final class OtaSessionState {
    public int phase;
    public int step;
    public long startedAt;
    public long updatedAt;
    public boolean active;
    public String deviceAddress;
    public int ownerGeneration;
    public String targetAddress;
    public int generation;
    public String resumeToken;
    public String lastEvent;
    public String errorMessage;
    public boolean paused;
    public int retryCount;
    public String firmwareVersion;
    public String sessionKey;
    public String statusText;
    public int failureCount;
    public int successCount;

    public void reset(String deviceAddress) {
        // The new generation no longer equals ownerGeneration, so matchesTarget is false until
        // both are set again. Each reset also counts as a failure.
        generation++;
        this.deviceAddress = deviceAddress;
        errorMessage = null;
        clearFields();
        failureCount++;
        phase = 2;
        step = 1;
    }

    public void clearFields() {
        startedAt = 0L;
        active = false;
        // -1 marks no owner.
        ownerGeneration = -1;
        targetAddress = null;
        resumeToken = null;
        lastEvent = null;
        paused = false;
        retryCount = -1;
        firmwareVersion = null;
        sessionKey = null;
        statusText = null;
    }

    public boolean isGeneration(int candidate) {
        return candidate == generation;
    }

    public boolean matchesTarget() {
        // A null deviceAddress matches only a null targetAddress.
        return active && ownerGeneration == generation &&
                (deviceAddress == null ? targetAddress == null : deviceAddress.equals(targetAddress));
    }
}
