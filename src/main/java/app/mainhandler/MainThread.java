/*
 * Shared main-looper Handler for posting delayed work onto the UI thread.
 */
package app.mainhandler;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThread {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MainThread.handler.postDelayed(runnable, delayMillis);
    }
}
