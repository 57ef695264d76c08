/*
 * Immutable snapshot of one stored OTA recovery marker. The constructor turns null strings into
 * empty ones and normalizes the address by trimming and upper-casing. matchesAddress normalizes
 * its argument the same way, so " aa:bb " matches "AA:BB".
 */
package app.ota2;

public final class OtaRecoveryRecord {
    public final String targetVersion;
    public final String address;
    public final String processInstanceId;
    public final long startedAtMs;
    public final int stage;
    public final String previousVersion;

    public OtaRecoveryRecord(int stage, long startedAtMs, String deviceAddress, String targetVersion, String previousVersion, String processInstanceId) {
        this.address = (deviceAddress == null ? "" : deviceAddress).trim().toUpperCase();
        this.targetVersion = targetVersion == null ? "" : targetVersion;
        this.previousVersion = previousVersion == null ? "" : previousVersion;
        this.processInstanceId = processInstanceId == null ? "" : processInstanceId;
        this.stage = stage;
        this.startedAtMs = startedAtMs;
    }

    public final boolean matchesAddress(String deviceAddress) {
        // An empty stored address never matches, even an empty or null argument.
        return !this.address.isEmpty() && this.address.equals((deviceAddress == null ? "" : deviceAddress).trim().toUpperCase());
    }

    public final boolean matchesProcessInstance(String processInstanceId) {
        // An empty stored id never matches, so shouldRecoverRecord treats such a record as coming
        // from another process.
        return !this.processInstanceId.isEmpty() && this.processInstanceId.equals(processInstanceId);
    }

    /**
     * True past the transfer (stages 3 to 5: post-OTA recovery, completed or failed) or when the
     * record was saved by this process instance; such a record is not resumed passively.
     */
    public final boolean isTerminalOrSameProcess(String processInstanceId) {
        return stage >= 3 || matchesProcessInstance(processInstanceId);
    }
}
