package reminder;

import app.background.MediaBatchProcessor;
import app.callback.DispatchTask;
import app.db.dao.BatchCallback;
import app.media.tasks.SessionTask;
import app.reminder.ReminderAudioController;
import app.reminder.ReminderBatch;
import app.reminder.ReminderTask;

import java.util.List;

/**
 * Plays a device-triggered reminder batch on the phone once its records are marked as playing:
 * the processor's reminder audio controller drops any batch still running, makes this one its
 * active batch under a new generation and starts it on the main thread with the decision's audio
 * focus policy. The batch's callback reports HANDLED_NOW through startTask when audio is queued,
 * hands what could not be spoken back to the device through the retry request, and ends the
 * minute with releaseTask.
 */
public final class BatchPlayTask implements Runnable {
    public final MediaBatchProcessor processor;
    public final List batch;
    public final int audioPolicy;
    public final DispatchTask startTask;
    public final SessionTask retryRequest;
    public final BatchReleaseTask releaseTask;

    public BatchPlayTask(MediaBatchProcessor processor, List batch, int audioPolicy, DispatchTask startTask, SessionTask retryRequest, BatchReleaseTask releaseTask) {
        this.processor = processor;
        this.batch = batch;
        this.audioPolicy = audioPolicy;
        this.startTask = startTask;
        this.retryRequest = retryRequest;
        this.releaseTask = releaseTask;
    }

    @Override
    public void run() {
        ReminderAudioController controller = (ReminderAudioController) processor.buffer;
        // cancel() moves the generation on, so the old batch's work is stale before this one starts.
        controller.cancel();
        BatchCallback callback = new BatchCallback(processor, startTask, retryRequest, releaseTask);
        long generation;
        ReminderBatch reminderBatch;
        synchronized (controller) {
            generation = controller.generation;
            reminderBatch = new ReminderBatch(controller, batch, callback, generation);
            controller.activeBatch = reminderBatch;
        }
        controller.handler.post(new ReminderTask(controller, generation, audioPolicy, reminderBatch, batch, callback));
    }
}
