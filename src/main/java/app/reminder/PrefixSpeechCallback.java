package app.reminder;

import app.binding.BindingWorkTask;

/**
 * The first reminder of a batch speaks the memory prefix before its own text (DispatchTask kind 3).
 * Once the prefix has been spoken, or could not be, the record's own speech step runs, so a failed
 * prefix never drops the reminder. Queued prefix audio starts the batch's playback as any reminder's
 * audio does.
 */
public final class PrefixSpeechCallback implements SpeechCallback {
    public final ReminderSpeechCallback callback;
    public final BindingWorkTask work;

    public PrefixSpeechCallback(ReminderSpeechCallback callback, BindingWorkTask work) {
        this.callback = callback;
        this.work = work;
    }

    @Override
    public void onFallback() {
        callback.onFallback();
    }

    @Override
    public void onFailed(String reason) {
        work.run();
    }

    @Override
    public void onFinished(boolean hasAudio) {
        if (hasAudio) {
            callback.batch.hasAudio = true;
        }
        work.run();
    }
}
