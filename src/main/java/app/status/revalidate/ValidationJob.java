/*
 * Copies the fields of a DeviceCallbacks object into a job of final fields and stamps it with an
 * id from a shared counter.
 */
package app.status.revalidate;

import app.callback.DeviceCallbacks;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 复验任务实体
 */
public final class ValidationJob {
    public static final AtomicLong nextId = new AtomicLong();

    public final long requestId;
    public final String owner;
    public final int scene;
    public final Runnable resumeAction;
    public final Runnable pendingCallback;

    public ValidationJob(DeviceCallbacks callbacks) {
        // incrementAndGet gives each job a distinct id starting at 1, even when jobs are created
        // on several threads.
        this.requestId = nextId.incrementAndGet();
        this.owner = (String) callbacks.state;
        this.scene = callbacks.generation;
        this.resumeAction = (Runnable) callbacks.pending;
        this.pendingCallback = (Runnable) callbacks.source;
    }
}
