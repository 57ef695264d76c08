package app.binding;

import java.util.ArrayDeque;

import vision.capture.GenerationRecord;
import vision.capture.GenerationRequest;

/**
 * The vision requests waiting for a photo, oldest first, with the numbers that tell them apart:
 * counter numbers each new request, generation moves on when waiting requests are dropped, and
 * session is the device session the queued requests belong to. Callers lock this object.
 */
public final class GenerationQueue {
    public final ArrayDeque<GenerationRecord> entries = new ArrayDeque<>();
    public long counter;
    public long generation;
    public Object session;

    /**
     * Removes the oldest request. A request that was not started at once (not done) still waits
     * for its photo.
     */
    public GenerationRequest take() {
        GenerationRecord record = entries.pollFirst();
        return record == null ? null : new GenerationRequest(record.generation, false, !record.done);
    }
}
