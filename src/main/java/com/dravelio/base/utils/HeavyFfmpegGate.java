/*
 * Limits heavy FFmpeg work to one holder at a time through a fair single-permit semaphore, but
 * waits only up to a timeout and lets the caller go on without a permit. The returned token
 * records whether a permit was taken, and its release frees that permit at most once.
 */
package com.dravelio.base.utils;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.AppLog;

public abstract class HeavyFfmpegGate {
    public static final Semaphore gate = new Semaphore(1, true);

    public static MediaImportCallback acquireGate(long waitMs, String callerTag) {
        boolean acquired = false;
        try {
            // Negative waits become 0, which turns the call into a non-blocking try.
            acquired = gate.tryAcquire(Math.max(0L, waitMs), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!acquired) {
            AppLog.logWarn(
                    "HeavyFfmpegGate",
                    "heavy ffmpeg gate timeout, proceed anyway, owner=" +
                        callerTag +
                        ", waitMs=" +
                        waitMs
            );
        }
        return new MediaImportCallback(acquired, new AtomicBoolean());
    }
}
