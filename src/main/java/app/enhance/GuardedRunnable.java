/*
 * Runs a wrapped task as its fixed mode says: modes 0 and 2 lower the thread's priority first,
 * mode 1 logs and swallows a RuntimeException, and other modes go through AppUtils.runWithFlagSet.
 */
package app.enhance;

import android.os.Process;

import app.avi.util.CommonHelpers;
import app.util.AppUtils;

public final class GuardedRunnable implements Runnable {
    public final int mode;
    public final Runnable task;

    public GuardedRunnable(int mode, Runnable task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // 19 is the lowest Android thread priority, and it stays set on this thread after
                // the task returns.
                Process.setThreadPriority(19);
                this.task.run();
                return;
            case 1:
                Runnable runnable = this.task;
                try {
                    runnable.run();
                    return;
                } catch (RuntimeException e) {
                    CommonHelpers.logDebug("device_log application callback failed");
                    return;
                }
            case 2:
                Process.setThreadPriority(19);
                this.task.run();
                return;
            default:
                AppUtils.runWithFlagSet(this.task);
                return;
        }
    }
}
