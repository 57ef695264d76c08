package app.db.dao;

import android.app.Dialog;
import android.content.Context;
import app.live.VersionedLiveData;
import app.util3.AlertDialogBuilder;
import com.dravelio.glasses.R;
import ui.dialog.ClickHandler;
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
 * <p>
 * Also the media delete question (kind 9, made on a context): the files go in any case; confirm
 * deletes their copies in the phone's gallery too, cancel keeps them; onDismiss runs when the
 * dialog closes. And an audio state whose focusLost tells whether another app holds the audio
 * focus.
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

    public Context context;
    public int kind;
    public ClickHandler onConfirm;
    public ClickHandler onCancel;
    public ClickHandler onDismiss;

    public final VersionedLiveData focusLost = new VersionedLiveData();

    public BatchCallback() {
    }

    public BatchCallback(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    /** Kind 9: the delete question, cancel first and confirm second. */
    public Dialog show() {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.title = context.getString(R.string.delete_confirm_title);
        builder.message = context.getString(R.string.media_delete_gallery_message);
        builder.setNegativeButton(R.string.media_delete_app_only, onCancel);
        builder.setPositiveButton(R.string.media_delete_with_gallery, onConfirm);
        Dialog dialog = builder.show();
        ClickHandler dismissed = onDismiss;
        if (dismissed != null) {
            dialog.setOnDismissListener(d -> dismissed.onClick());
        }
        return dialog;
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
