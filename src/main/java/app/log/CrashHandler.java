/*
 * Uncaught-exception handler that logs a crash report under the CRASH tag (thread name, device
 * manufacturer and model, OS release and SDK level) together with the stack trace. It then pauses
 * briefly and hands the same thread and exception to the handler given to its constructor.
 */
package app.log;

import android.os.Build;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * May be null, in which case the exception is only logged.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        try {
            // logErrorWithThrowable leaves out the stack trace when the cause chain holds an
            // UnknownHostException.
            AppLog.logErrorWithThrowable(
                    "CRASH",
                    "\n========== APP CRASH ==========\n" +
                            "Thread      : " + t.getName() + "\n" +
                            "Manufacturer: " + Build.MANUFACTURER + "\n" +
                            "Model       : " + Build.MODEL + "\n" +
                            "Android     : " + Build.VERSION.RELEASE +
                            " (SDK " + Build.VERSION.SDK_INT + ")\n" +
                            "================================",
                    e
            );

            // Short pause before handing over to the previous handler
            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag so an interrupted pause is still visible to later
                // code.
                Thread.currentThread().interrupt();
            }

        } catch (Throwable ignored) {
            // Never crash inside crash handler
        }

        // Let the previous handler continue
        if (defaultHandler != null) {
            // Reached even when logging threw, because the outer catch swallows every Throwable.
            defaultHandler.uncaughtException(t, e);
        }
    }
}
