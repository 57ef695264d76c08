/*
 * Runs one queued photo enhancement on a worker thread. It logs how long the job waited, then runs
 * an AwImageEnhanceTask inside ImageStampCache.runWithStamp with the job's stamp. Afterwards it
 * takes writeLock to drop the owner's pendingTasks entry for this source and logs the worker time.
 */
package app.enhance;

import android.content.Context;
import android.os.SystemClock;

import app.callback.AwImageEnhanceTask;
import app.log.AppLog;

import com.dravelio.glasses.home.media.CacheStamp;
import com.dravelio.glasses.home.media.ImageStampCache;
import com.dravelio.glasses.home.media.utils.EnhanceOptions;

import java.io.File;

public final class ImageEnhanceTask implements Runnable {
    public final AwImageEnhancer owner;
    public final long taskId;
    public final long queuedAtMs;
    public final boolean background;
    public final File inputFile;
    public final CacheStamp taskHandle;
    public final Context context;
    public final EnhanceOptions options;
    public final String deviceKey;
    public final String sourceKey;

    public ImageEnhanceTask(AwImageEnhancer owner, long taskId, long queuedAtMs, boolean background, File inputFile, CacheStamp taskHandle, Context context, EnhanceOptions options, String deviceKey, String sourceKey) {
        this.owner = owner;
        this.taskId = taskId;
        this.queuedAtMs = queuedAtMs;
        this.background = background;
        this.inputFile = inputFile;
        this.taskHandle = taskHandle;
        this.context = context;
        this.options = options;
        this.deviceKey = deviceKey;
        this.sourceKey = sourceKey;
    }

    @Override
    public final void run() {
        AwImageEnhancer owner = this.owner;
        long taskId = this.taskId;
        long queuedAtMs = this.queuedAtMs;
        boolean background = this.background;
        File inputFile = this.inputFile;
        CacheStamp taskHandle = this.taskHandle;
        Context context = this.context;
        EnhanceOptions options = this.options;
        String deviceKey = this.deviceKey;
        String sourceKey = this.sourceKey;
        // queueMs is the wait between enqueue and start, e.g. queued at 1000 and started at 1250
        // gives 250, which only holds if queuedAtMs also came from elapsedRealtime.
        long startedAt = SystemClock.elapsedRealtime();
        AppLog.logDebug("AwImageEnhanceTask",
                "photo_task taskId=" + taskId + ", stage=start, queueMs=" + (startedAt - queuedAtMs)
                        + ", threadId=" + Thread.currentThread().getId() + ", bk=" + background
                        + ", inputBytes=" + inputFile.length());
        try {
            ImageStampCache.runWithStamp(
                    taskHandle,
                    new AwImageEnhanceTask(
                            owner, context, inputFile, options, deviceKey, background, 1));
        } finally {
            // The finally block runs even when the enhancement throws, so the entry is cleared and
            // worker_end logged before the exception leaves run. Passing taskHandle together with
            // sourceKey keeps a newer task under the same key from being removed.
            synchronized (ImageStampCache.writeLock) {
                owner.pendingTasks.remove(sourceKey, taskHandle);
            }
            AppLog.logDebug("AwImageEnhanceTask",
                    "photo_task taskId=" + taskId + ", stage=worker_end, elapsedMs="
                            + (SystemClock.elapsedRealtime() - startedAt) + ", threadId="
                            + Thread.currentThread().getId());
        }
    }
}
