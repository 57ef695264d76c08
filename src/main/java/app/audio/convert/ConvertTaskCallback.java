package app.audio.convert;

/**
 * Receives the current state of a conversion task.
 */
public interface ConvertTaskCallback {
    /**
     * The task is null when nothing is stored for the path, for example after a delete.
     */
    void onTaskReady(ConvertTask task);
}
