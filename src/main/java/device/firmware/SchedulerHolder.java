package device.firmware;

import app.media2.TaskExecutor;

/**
 * One shared TaskExecutor (the settings screen observes its screen config), created when this class
 * is first initialized.
 */
public abstract class SchedulerHolder {
    public static final TaskExecutor instance = new TaskExecutor(11);
}
