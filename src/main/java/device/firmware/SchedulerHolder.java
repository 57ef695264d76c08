package device.firmware;

import app.media2.TaskExecutor;

/**
 * One shared TaskExecutor, created when this class is first initialized.
 */
public abstract class SchedulerHolder {
    public static final TaskExecutor scheduler = new TaskExecutor(11);
}
