/*
 * Holds the memory record on screen and its reminder state as LiveData for MemoryDetailFragment,
 * and persists edits. loadRecord publishes a record and keeps a copy of it in currentRecord as the
 * baseline. setReminder edits the live record without saving. saveRecord compares the live record
 * with the baseline, refreshes its timestamp and language code, syncs it, then dispatches another
 * copy to the repository's executor. All LiveData writes use setValue, so these methods must run
 * on the main thread.
 */
package app.listeners;

import androidx.lifecycle.MutableLiveData;

import app.base.BaseViewModel;
import app.callback.DispatchTask;

import gallalin.MemoryEventTask;
import gallalin.MemoryUtils;

import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepositoryHolder;

import remote.BindingAdapters;

public class MemoryDetailViewModel extends BaseViewModel {

    public final MutableLiveData<MemoryRecord> recordLiveData = new MutableLiveData<>();
    public final MemoryRepository repository;

    // Copy of the loaded record, compared against on save
    public MemoryRecord currentRecord;

    // UI State
    public final MutableLiveData<Boolean> alarmEnabled = new MutableLiveData<>(false);
    public final MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> alarmSetLiveData = new MutableLiveData<>();
    public final MutableLiveData<Long> reminderTimeLiveData = new MutableLiveData<>();

    public MemoryDetailViewModel() {
        // Every instance takes the repository held in MemoryRepositoryHolder.instance.
        this.repository = MemoryRepositoryHolder.instance;
    }

    public static MemoryRecord copyRecord(MemoryRecord source) {
        // A field-by-field copy, so later setter calls on the live record leave the copy
        // unchanged. A null input gives null.
        if (source == null) return null;
        MemoryRecord copy = new MemoryRecord();
        copy.setId(source.getId());
        copy.setContent(source.getContent());
        copy.setImagePath(source.getImagePath());
        copy.setTimestamp(source.getTimestamp());
        copy.setHasReminder(source.isHasReminder());
        copy.setRemindTimeText(source.getRemindTimeText());
        copy.setReminderTime(source.getReminderTime());
        copy.setDescription(source.getDescription());
        copy.setCalendarEventId(source.getCalendarEventId());
        copy.setType(source.getType());
        copy.setTip(source.getTip());
        copy.setGlassTtsStatus(source.getGlassTtsStatus());
        copy.setGlassTtsAttemptedTime(source.getGlassTtsAttemptedTime());
        copy.setGlassTtsFailReason(source.getGlassTtsFailReason());
        copy.setGlassPendingStartTime(source.getGlassPendingStartTime());
        copy.setGlassSyncedTimestamp(source.getGlassSyncedTimestamp());
        copy.setAiLanguageCode(source.getAiLanguageCode());
        return copy;
    }

    public static boolean isContentChanged(MemoryRecord oldRecord, MemoryRecord newRecord) {
        // With no baseline, nothing counts as changed. Both sides are trimmed, and null is treated
        // as "", so "note " equals "note".
        if (oldRecord == null) return false;
        String oldContent = oldRecord.getContent() != null ? oldRecord.getContent().trim() : "";
        String newContent = newRecord.getContent() != null ? newRecord.getContent().trim() : "";
        return !oldContent.equals(newContent);
    }

    public final void saveRecord() {
        MemoryRecord record = recordLiveData.getValue();
        if (record != null && record.getId() != null) {
            MemoryRecord oldRecord = currentRecord;

            if (oldRecord != null) {
                boolean contentChanged = isContentChanged(oldRecord, record);
                // The timestamp moves only when the content, the reminder flag or the reminder
                // time differs from the baseline. With no baseline it is left alone.
                boolean reminderChanged = oldRecord.isHasReminder() != record.isHasReminder()
                        || oldRecord.getReminderTime() != record.getReminderTime();
                if (contentChanged || reminderChanged) {
                    record.setTimestamp(System.currentTimeMillis());
                }
            }

            if (isContentChanged(oldRecord, record)) {
                String detectedCode = MemoryUtils.detectLanguageTag(record.getContent());
                // An empty tag keeps the earlier language code.
                if (!detectedCode.isEmpty()) {
                    record.setAiLanguageCode(detectedCode);
                }
            }

            // Receives the old baseline, before currentRecord is replaced below.
            BindingAdapters.syncRecord(oldRecord, record, System.currentTimeMillis());

            currentRecord = copyRecord(record);

            // Two copies are made: one becomes the baseline for the next save, and the other goes
            // to the background task, so later edits never reach it.
            MemoryRecord recordCopy = copyRecord(currentRecord);
            if (recordCopy != null) {
                MemoryEventTask task = new MemoryEventTask(recordCopy, 2);
                MemoryRepository.executor.execute(new DispatchTask(repository, recordCopy, task, 9));
            }
        }
    }

    public final void loadRecord(MemoryRecord record) {
        // Validate reminderTime: if time is in the past, clear it
        if (record.isHasReminder()) {
            long savedTime = record.getReminderTime();
            // A reminder at or before now is cleared on the passed record itself. A time of 0
            // keeps the flag.
            if (savedTime > 0 && savedTime <= System.currentTimeMillis()) {
                record.setHasReminder(false);
                record.setReminderTime(0);
                record.setRemindTimeText("");
            }
        }
        recordLiveData.setValue(record);
        currentRecord = copyRecord(record);
        titleLiveData.setValue(record.getContent());
        alarmSetLiveData.setValue(record.isHasReminder());
        reminderTimeLiveData.setValue(record.getReminderTime());
    }

    public final void setReminder(long time, boolean enabled) {
        alarmSetLiveData.setValue(enabled);
        reminderTimeLiveData.setValue(time);
        
        // Update record without saving it
        MemoryRecord record = recordLiveData.getValue();
        if (record != null) {
            record.setHasReminder(enabled);
            record.setReminderTime(time);
            // Setting the same object again notifies observers of the change made in place.
            recordLiveData.setValue(record);
        }
    }
}
