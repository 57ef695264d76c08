/*
 * Holds the validation state for one download session id. reset arms it for a positive id, and
 * advance turns the started and file-sync flags into a code: 1 means not ready, 2 means waiting
 * for file sync (pending set), and 3 means completed, which happens only once.
 */
package media.download;

public final class ValidationState {
    public boolean armed;
    public boolean completed;
    public boolean fileSyncActive;
    public boolean pending;
    public long sessionId;
    public boolean started;
    // The download session's checks (Wi-Fi, BLE, device status, restore) and its wait for BLE,
    // cleared with the session.
    public boolean wifiValidated;
    public boolean bleValidated;
    public boolean statusValidated;
    public boolean restoreValidated;
    public boolean waitBleBeforeDownload;

    /**
     * advance does not synchronize; callers hold this object's lock, as tryAdvance does. Example:
     * armed and started with file sync off gives 2; a later call with file sync on gives 3, and
     * every call after that gives 1.
     */
    public final int advance() {
        if (!armed || completed || !started) {
            return 1;
        }
        if (!fileSyncActive) {
            pending = true;
            return 2;
        }
        pending = false;
        completed = true;
        return 3;
    }

    public final boolean matchesSession(long sessionId2) {
        // Ids of zero or below never match, so events without a session are ignored.
        return armed && sessionId2 > 0 && sessionId == sessionId2;
    }

    public final synchronized void reset(long sessionId2, boolean fileSyncActive2) {
        sessionId = sessionId2;
        // Resetting with id 0 disarms the state, and every tryAdvance then returns 1.
        armed = sessionId2 > 0;
        started = false;
        fileSyncActive = fileSyncActive2;
        completed = false;
        pending = false;
    }

    /**
     * Only the current session's id can update fileSyncActive; any other id returns 1 and leaves
     * the state unchanged.
     */
    public final synchronized int tryAdvance(long sessionId2, boolean fileSyncActive2) {
        if (!matchesSession(sessionId2)) {
            return 1;
        }
        fileSyncActive = fileSyncActive2;
        return advance();
    }
}
