/*
 * Static main-thread helpers. runOnMain runs a task inline when the caller is already on the main
 * looper and posts it otherwise. startPreflight builds a fresh ReleaseState with the listener and
 * timeout, then dispatches a TaskRunner of kind 17 through runOnMain.
 */
package app.bt;

import app.callback.TaskRunner;

import preflight.ReleaseState;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主线程派发与配对前置检查入口。
 */
public abstract class MainThreadRunner {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void startPreflight(int preflightTimeoutMs, PairingListener callback) {
        // A zero timeout becomes 1 ms, while negative values pass through unchanged.
        if (preflightTimeoutMs == 0) {
            preflightTimeoutMs = 1;
        }
        ReleaseState payload = new ReleaseState();
        // Each call gets its own done flag, so separate preflight runs do not share completion
        // state.
        payload.done = new AtomicBoolean(false);
        payload.listener = callback;
        payload.timeoutMs = preflightTimeoutMs;
        runOnMain(new TaskRunner(payload, 17));
    }
}
