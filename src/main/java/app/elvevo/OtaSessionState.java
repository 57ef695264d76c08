package app.elvevo;

/**
 * BK OTA 会话状态对象，包含代际计数、目标设备地址及可重置的状态字段。
 * The current run's network proof (networkVerified, verifiedRun, verifiedAddress, verifiedHost,
 * verifiedSource) and a device signal waiting for it (paused, retryCount as its run,
 * targetAddress, sessionKey as its host, statusText as its source) are kept per run.
 */
public final class OtaSessionState {
    public int phase;
    public int step;
    public long nextStartAllowedAt;
    public long updatedAt;
    public boolean networkVerified;
    public String deviceAddress;
    public int verifiedRun;
    public String targetAddress;
    public int generation;
    public String verifiedAddress;
    public String verifiedHost;
    public String errorMessage;
    public boolean paused;
    public int retryCount;
    public String verifiedSource;
    public String sessionKey;
    public String statusText;
    public int preparationGeneration;
    public int successCount;

    public void reset(String deviceAddress) {
        // The new generation no longer equals verifiedRun, so hasCurrentRunNetwork is false until
        // the network is verified again. Each reset also starts a new preparation.
        generation++;
        this.deviceAddress = deviceAddress;
        errorMessage = null;
        clearFields();
        preparationGeneration++;
        phase = 2;
        step = 1;
    }

    public void clearFields() {
        networkVerified = false;
        // -1 marks no run.
        verifiedRun = -1;
        targetAddress = null;
        verifiedAddress = null;
        verifiedHost = null;
        paused = false;
        retryCount = -1;
        verifiedSource = null;
        sessionKey = null;
        statusText = null;
    }

    public boolean isGeneration(int candidate) {
        return candidate == generation;
    }

    /** The network was verified in this run for the device this run is for. */
    public boolean hasCurrentRunNetwork() {
        // A null deviceAddress matches only a null verifiedAddress.
        return networkVerified && verifiedRun == generation &&
                (deviceAddress == null ? verifiedAddress == null : deviceAddress.equals(verifiedAddress));
    }
}
