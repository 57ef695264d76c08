package com.dravelio.glasses.home.media;

import android.os.SystemClock;

import app.log.AppLog;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * A media deletion's result, on the main thread: logged with its duration and handed to the
 * listener as the new selection state.
 */
public final class DeletionResultConsumer implements Consumer<Object> {
    public final long taskId;
    public final long startTimeMs;
    public final MediaDeletionListener listener;

    public DeletionResultConsumer(long taskId, long startTimeMs, MediaDeletionListener listener) {
        this.taskId = taskId;
        this.startTimeMs = startTimeMs;
        this.listener = listener;
    }

    @Override
    public void accept(Object value) {
        MediaSelectionState result = (MediaSelectionState) value;
        AppLog.logDebug("MediaDeletionTask", "deleted,id=" + taskId + ",deleted=" + result.items.size()
                + ",failed=" + result.excluded.size() + ",elapsedMs=" + (SystemClock.elapsedRealtime() - startTimeMs));
        listener.onSelectionChanged(result);
    }
}
