package reminder;

import app.background.MediaBatchProcessor;

import java.util.HashSet;

/**
 * Ends the reminder batch of one minute: the minute key leaves the processor's set of minutes in
 * progress (its target), under the set's lock, so a later trigger for that minute can run again.
 */
public final class BatchReleaseTask implements Runnable {
    public final MediaBatchProcessor processor;
    public final long minute;
    public final int kind;

    public BatchReleaseTask(MediaBatchProcessor processor, long minute, int kind) {
        this.processor = processor;
        this.minute = minute;
        this.kind = kind;
    }

    @Override
    public void run() {
        HashSet<?> minutes = (HashSet<?>) processor.target;
        synchronized (minutes) {
            minutes.remove(minute);
        }
    }
}
