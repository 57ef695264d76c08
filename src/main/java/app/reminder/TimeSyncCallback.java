/*
 * Handles the result of a time sync command sent before a reminder sync and reports back to a
 * TimestampSyncManager. A failure, or a session that is no longer current, ends the sync with a
 * reason string. A success for the current session stores the timestamp as the manager's
 * retrySessionId and then queues a TimeSyncTask on the memory repository's executor.
 */
package app.reminder;

import app.binding.BleSessionHolder;
import app.navigation.callback.TimeSyncTask;
import app.tasks.TaskRunnable;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public final class TimeSyncCallback implements CRPCommandCallback {

    public final TimestampSyncManager owner;
    public final String tag;
    public final long timestamp;
    public final String code;

    /**
     * The code argument is kept in tag and the reason argument in code, and the methods below rely
     * on this mapping.
     */
    public TimeSyncCallback(TimestampSyncManager owner, String code, long timestamp, String reason) {
        this.owner = owner;
        this.tag = code;
        this.timestamp = timestamp;
        this.code = reason;
    }

    @Override
    public final void onFailure(int errorCode) {
        MediaStabilizeUtils.logInfo("BK time sync failed before reminder sync code=" + errorCode);
        TimestampSyncManager manager = owner;
        String code = tag;
        manager.onSyncFinished(timestamp, code, "time_failed");
    }

    @Override
    public final void onSuccess() {
        String code = tag;
        long timestamp = this.timestamp;
        if (!BleSessionHolder.manager.isCurrentSession(timestamp, code)) {
            TimestampSyncManager manager = owner;
            String staleCode = tag;
            manager.onSyncFinished(timestamp, staleCode, "stale_after_time_sync");
            return;
        }
        // Written under the owner's lock object before the follow-up task is queued.
        synchronized (owner.lock) {
            owner.retrySessionId = timestamp;
        }
        TimestampSyncManager manager = owner;
        MemoryRepository repository = manager.memoryStore;
        String code2 = this.code;
        TimeSyncTask task = new TimeSyncTask(manager, code, timestamp, true, code2);
        repository.getClass();
        // The follow-up runs on the repository's executor, not on this callback's thread.
        MemoryRepository.executor.execute(new TaskRunnable(27, repository, task));
    }
}
