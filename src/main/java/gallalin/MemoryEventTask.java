/*
 * Runs the follow-up work for one memory record, chosen by eventType. Type 0 is what
 * GallaLinChangeListener passes along with a newly saved record. It posts TRUE to MemoryStore's
 * LiveData, asks each registered MessageItem to reload on the repository executor, and requests a
 * timestamp sync tagged record_saved. Every other type only requests a sync tagged record_updated.
 * Syncs are requested only for records with a non-null id.
 */
package gallalin;

import androidx.lifecycle.MutableLiveData;

import app.background.MediaBatchProcessor;

import app.reminder.ManagerHolder;
import app.reminder.TimestampSyncManager;

import app.tasks.TaskRunnable;

import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;

import java.util.concurrent.CopyOnWriteArrayList;

public final class MemoryEventTask implements Runnable {
    public final int eventType;
    public final MemoryRecord record;

    public MemoryEventTask(MemoryRecord memoryRecord, int i) {
        this.eventType = i;
        this.record = memoryRecord;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.eventType) {
            case 0:
                MemoryStore memoryStore = MemoryStore.instance;
                MutableLiveData liveData = memoryStore.liveData;
                Boolean bool = Boolean.TRUE;
                // postValue may be called from a background thread such as the repository
                // executor; observers get TRUE later on the main thread.
                liveData.postValue(bool);
                // The CopyOnWriteArrayList iterates a snapshot, so entries added while the loop
                // runs are not refreshed this time.
                for (MemoryListenerEntry memoryListenerEntry : (CopyOnWriteArrayList<MemoryListenerEntry>) memoryStore.listeners) {
                    MessageItem messageItem = memoryListenerEntry.processor;
                    // Each reload uses mode 1 of MemoryQueryCallback, which replaces the
                    // MessageItem's items with the converted query result.
                    MemoryQueryCallback memoryQueryCallback = new MemoryQueryCallback(messageItem, 1);
                    MemoryRepository memoryRepository = messageItem.repository;
                    memoryRepository.getClass();
                    MemoryRepository.executor.execute(new TaskRunnable(27, memoryRepository, memoryQueryCallback));
                }
                MediaBatchProcessor mediaBatchProcessor = ManagerHolder.instance;
                MemoryRecord memoryRecord = this.record;
                mediaBatchProcessor.getClass();
                // A record without an id triggers no sync; the LiveData post and the listener
                // reloads above still happen.
                if (memoryRecord.getId() != null) {
                    ((TimestampSyncManager) mediaBatchProcessor.pending).requestSync("record_saved");
                    return;
                }
                return;
            case 1:
                MediaBatchProcessor mediaBatchProcessor2 = ManagerHolder.instance;
                MemoryRecord memoryRecord2 = this.record;
                mediaBatchProcessor2.getClass();
                if (memoryRecord2.getId() != null) {
                    ((TimestampSyncManager) mediaBatchProcessor2.pending).requestSync("record_updated");
                    return;
                }
                return;
            // Any eventType other than 0 or 1, for example 5, behaves like 1 and requests a
            // record_updated sync.
            default:
                MediaBatchProcessor mediaBatchProcessor3 = ManagerHolder.instance;
                MemoryRecord memoryRecord3 = this.record;
                mediaBatchProcessor3.getClass();
                if (memoryRecord3.getId() != null) {
                    ((TimestampSyncManager) mediaBatchProcessor3.pending).requestSync("record_updated");
                    return;
                }
                return;
        }
    }
}
