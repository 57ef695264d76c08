package app.binding2;

import androidx.annotation.Nullable;

import app.avi.util.CommonHelpers;

/**
 * Runs a callback task, logging instead of propagating any failure.
 */
public final class CallbackRunner {

    /**
     * A null task is ignored. Catching Throwable, not only Exception, means a failing callback
     * never breaks the caller's dispatch.
     */
    public static void runSafely(@Nullable Runnable task, String taskName) {
        if (task != null) {
            try {
                task.run();
            } catch (Throwable e) {
                CommonHelpers.logError("ble callback error: " + taskName + ", " + e.getMessage());
            }

        }
    }
}
