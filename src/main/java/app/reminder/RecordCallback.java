package app.reminder;

import java.util.List;

import app.background.MediaBatchProcessor;

/**
 * Runs once one record's status is stored: the record chain goes on with the next record, with the
 * same action, time and payload.
 */
public final class RecordCallback implements Runnable {
    public final MediaBatchProcessor processor;
    public final List records;
    public final int index;
    public final int actionCode;
    public final long timestampMs;
    public final String payload;
    public final Runnable onAllDone;

    public RecordCallback(MediaBatchProcessor processor, List records, int index, int actionCode, long timestampMs, String payload, Runnable onAllDone) {
        this.processor = processor;
        this.records = records;
        this.index = index;
        this.actionCode = actionCode;
        this.timestampMs = timestampMs;
        this.payload = payload;
        this.onAllDone = onAllDone;
    }

    @Override
    public void run() {
        processor.processRecordAt(records, index + 1, actionCode, timestampMs, payload, onAllDone);
    }
}
