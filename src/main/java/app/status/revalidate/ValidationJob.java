package app.status.revalidate;

import app.callback.DeviceCallbacks;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 复验任务实体
 */
public final class ValidationJob {
    public static final AtomicLong nextId = new AtomicLong();

    public final long id;
    public final String tag;
    public final int priority;
    public final Runnable successAction;
    public final Runnable failureAction;

    public ValidationJob(DeviceCallbacks callbacks) {
        // Ids come from one counter shared by every job in the process, so each job gets a
        // distinct id, starting at 1.
        this.id = nextId.incrementAndGet();
        this.tag = (String) callbacks.state;
        this.priority = callbacks.generation;
        this.successAction = (Runnable) callbacks.pending;
        this.failureAction = (Runnable) callbacks.source;
    }
}
