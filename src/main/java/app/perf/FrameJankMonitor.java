/*
 * Works as a window's frame-metrics listener: each callback folds one frame into running counters,
 * and once five seconds of elapsed realtime have passed since startTime, the counters are logged
 * and reset. All counters are plain fields updated only inside the callback. The constructor
 * starts a dedicated HandlerThread and keeps a Handler on its looper.
 */
package app.perf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.FrameMetrics;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import app.log.AppLog;

/**
 * Aggregates per-frame metrics and logs frame count, dropped frames and the
 * worst frame duration roughly every five seconds.
 */
public final class FrameJankMonitor implements Window.OnFrameMetricsAvailableListener {

    public final FragmentActivity activity;
    public final HandlerThread handlerThread;
    public final Handler handler;

    public long startTime;
    public long frameCount;
    public long droppedFrames;
    public long worstFrameMs;

    public FrameJankMonitor(FragmentActivity host) {
        this.activity = host;
        this.handlerThread = new HandlerThread("frame-jank-probe");
        // The thread must be started before getLooper is read, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    @Override
    public void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
        frameCount++;
        if (dropCountSinceLastInvocation > 0) {
            droppedFrames += dropCountSinceLastInvocation;
        }
        // TOTAL_DURATION is reported in nanoseconds, and integer division truncates, so 16,666,667
        // ns becomes 16 ms.
        long cpuTimeMs = frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION) / 1_000_000L;
        if (cpuTimeMs > worstFrameMs) worstFrameMs = cpuTimeMs;

        // elapsedRealtime keeps running in deep sleep and ignores wall-clock changes, so window
        // lengths are not distorted by time adjustments.
        long now = SystemClock.elapsedRealtime();
        // startTime is the attach time (set by the host once attached), then each window's start.
        if (now - startTime < 5000L) return;
        if (frameCount > 0) {
            AppLog.logDebug(
                    "FrameJank",
                    "frame_window,scope=HOME,frames="
                            + frameCount
                            + ",dropped="
                            + droppedFrames
                            + ",worstFrameMs="
                            + worstFrameMs
                            + ",windowMs="
                            + (now - startTime));
        }
        // Each reset makes now the start of the next window, so a window logged at 5,012 ms is
        // followed by one timed from that same instant.
        startTime = now;
        frameCount = 0;
        droppedFrames = 0;
        worstFrameMs = 0;
    }
}
