package app.media2;

/**
 * The shared scheduler that device.firmware.SchedulerHolder creates (kind 11); nothing in the app
 * hands it work.
 */
public final class TaskExecutor {
    public final int kind;

    public TaskExecutor(int kind) {
        this.kind = kind;
    }
}
