/*
 * Holds the single shared TimestampSyncManager created when this class loads.
 */
package app.reminder;

public abstract class SyncHolder {

    public static final TimestampSyncManager manager = new TimestampSyncManager();
}
