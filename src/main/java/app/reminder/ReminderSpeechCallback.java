/*
 * Takes the outcome of speaking one record in a ReminderBatch, adds the record to the batch's
 * played or skipped list, and calls speakAt with the next index to keep the batch going. The kind
 * field, fixed by which constructor is used, picks how failures are handled. Kind 0, which speakAt
 * uses, only logs and skips while the session is current. Other kinds always skip the record with
 * the reason they were given.
 */
package app.reminder;

import app.callback.DispatchTask;
import app.db.dao.BatchCallback;

import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public final class ReminderSpeechCallback implements SpeechCallback {

    /**
     * The (batch, index, record) constructor sets kind 0 and the (batch, record, index)
     * constructor sets kind 1; the argument order is their only difference.
     */
    public final int kind;
    public final ReminderBatch batch;
    public final int index;
    public final MemoryRecord record;

    public ReminderSpeechCallback(ReminderBatch reminderBatch, int index, MemoryRecord memoryRecord) {
        kind = 0;
        batch = reminderBatch;
        this.index = index;
        record = memoryRecord;
    }

    public ReminderSpeechCallback(ReminderBatch reminderBatch, MemoryRecord memoryRecord, int index) {
        kind = 1;
        batch = reminderBatch;
        record = memoryRecord;
        this.index = index;
    }

    @Override
    public void onFinished(boolean hasAudio) {
        MemoryRecord memoryRecord = this.record;
        // A spoken file with no audio counts as skipped with "tts_empty_file", not as played, and
        // does not set hasAudio.
        if (hasAudio) {
            this.batch.hasAudio = true;
            this.batch.played.add(memoryRecord);
        } else {
            this.batch.skipped.add(new SpeechResult(memoryRecord, "tts_empty_file"));
        }
        this.batch.speakAt(this.index + 1);
    }

    @Override
    public void onFailed(String reason) {
        switch (kind) {
            case 0: {
                ReminderBatch reminderBatch = this.batch;
                // For a stale session the failure is dropped: nothing is logged, recorded or
                // advanced.
                if (reminderBatch.owner.isCurrent(reminderBatch.sessionId)) {
                    StringBuilder stringBuilder = new StringBuilder("resolve reminder speech failed recordId=");
                    final MemoryRecord memoryRecord = record;
                    stringBuilder.append(memoryRecord == null ? "null" : memoryRecord.getId());
                    stringBuilder.append(", reason=");
                    stringBuilder.append(reason);
                    MediaStabilizeUtils.logError(stringBuilder.toString());
                    // The specific reason appears only in the log; the skipped list always records
                    // "invalid_record" here.
                    reminderBatch.skipped.add(new SpeechResult(memoryRecord, "invalid_record"));
                    reminderBatch.speakAt(index + 1);
                }
                return;
            }
            default: {
                ReminderBatch reminderBatch = this.batch;
                reminderBatch.skipped.add(new SpeechResult(record, reason));
                reminderBatch.speakAt(index + 1);
                return;
            }
        }
    }

    @Override
    public void onFallback() {
        ReminderBatch reminderBatch = batch;
        // The start task runs only for the current session and only the first time any callback of
        // this batch reports a fallback.
        if (reminderBatch.owner.isCurrent(reminderBatch.sessionId) && reminderBatch.fallbackStarted.compareAndSet(false, true)) {
            BatchCallback batchCallback = reminderBatch.callback;
            if (batchCallback != null) {
                DispatchTask startTask = batchCallback.startTask;
                startTask.run();
            }
        }
    }
}
