package app.device;

/**
 * The state of one polled server task: a generation that every reset bumps (callbacks holding an
 * older one are stale), the task being polled, the last task seen and its failed download count.
 */
public final class TaskState {
    public long generation;
    public String activeTaskId;
    public String lastTaskId;
    public int retryCount;
}
