package app.db.dao;

import app.background.MediaBatchProcessor;
import app.callback.DispatchTask;
import app.media.tasks.SessionTask;
import app.reminder.BackgroundWorkTask;
import app.reminder.SpeechResult;
import reminder.BatchReleaseTask;

import java.util.List;

/**
 * The running translation's current sentence: the recognised text, its translation and the two
 * languages, which each result chunk replaces and a sentence end clears.
 * <p>
 * Also a reminder batch's end on the phone (the batch play's callback): the skipped records are
 * stored as skipped with their reasons, the played ones as complete, then the device fallback runs
 * unless the start task already reported HANDLED_NOW, and the minute is released.
 */
public final class BatchCallback {
    public String originalText;
    public String translatedText;
    public String sourceLanguage;
    public String targetLanguage;

    public MediaBatchProcessor processor;
    /** HANDLED_NOW (app.callback.DispatchTask kind 5), run when the first audio is queued. */
    public DispatchTask startTask;
    /** The device fallback's request: processor, shared handled flag, listener, batch. */
    public SessionTask retryRequest;
    /** Ends the minute: app.reminder.DispatchTask kind 0, the minute key leaves the processor's set. */
    public app.reminder.DispatchTask releaseTask;

    public BatchCallback() {
    }

    public BatchCallback(MediaBatchProcessor processor, DispatchTask startTask, SessionTask retryRequest, BatchReleaseTask releaseTask) {
        this.processor = processor;
        this.startTask = startTask;
        this.retryRequest = retryRequest;
        this.releaseTask = new app.reminder.DispatchTask(processor, releaseTask.minute, 0);
    }

    /**
     * played holds the spoken MemoryRecords, skipped the SpeechResults of the others. The first
     * skip's reason is the one the device fallback logs (a null reason is logged as a TTS error).
     */
    public void onBatchFinished(List played, List skipped) {
        String reason = null;
        if (!skipped.isEmpty() && skipped.get(0) != null) {
            reason = ((SpeechResult) skipped.get(0)).reason;
        }
        processor.processRecordsFrom(skipped, 0, new BackgroundWorkTask(this, played, retryRequest, reason, releaseTask));
    }
}
