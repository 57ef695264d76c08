package records;

/**
 * One reminder record's glass TTS status update: the new status (the action code, e.g. 1 sent to
 * the glasses, 3 done by the phone, 4 given up), when it was attempted and the reason, if any.
 * MemoryRepository's update task (BackgroundTask kind 14, where it is read as StatusUpdate) writes
 * it into the record.
 */
public final class RecordRequest {
    public final int status;
    public final long timestamp;
    public final Object message;

    public RecordRequest(int status, long timestamp, Object message) {
        this.status = status;
        this.timestamp = timestamp;
        this.message = message;
    }
}
