package app.task;

/**
 * A BK glasses' memory reminder that waits for the app's decision: the whole-minute timestamp the
 * glasses sent (the reply names it), the device it came from, the wall clock and elapsed time at
 * the trigger, and whether a decision was already made.
 */
public final class PendingReminder {
    public long timestamp;
    public String deviceAddress;
    public long clockTime;
    public long elapsedRealtime;
    public boolean decided;
}
