/*
 * Queues crash reports for upload and tracks a load level that rises while the upload queue stays
 * full. A single-threaded executor is backed by a bounded queue whose capacity is maxLevel.
 * currentLevel compares the queue size with that capacity and adjusts level one step per elapsed
 * intervalMillis. sendReport hands each event to the transport together with a callback that
 * carries this sender.
 */
package app.report;

import app.transport.Priority;

import app.crash.CrashReport;

import app.audio.convert.RecordAudioConvertCoordinator;

import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.tasks.CompletionSource;

import app.model.ActivityRecord;
import gyroconfig.ConfigSyncHelper;
import app.background.DownloadEvent;
import app.transport.TransportEvent;
import app.media.tasks.DeviceTriggerCallback;

public final class ReportSender {
    /**
     * Set from activityRecord.steps multiplied by 1000. currentLevel divides by this value.
     */
    public final long intervalMillis;
    public final RecordAudioConvertCoordinator transport;
    public final ConfigSyncHelper transportFactory;
    public final double maxRate;
    public final double rate;
    public final long startTimeMillis;
    public final ThreadPoolExecutor executor;
    public final ArrayBlockingQueue queue;
    /**
     * Capacity of the queue, taken by truncating maxRate. It must be at least 1, otherwise the
     * ArrayBlockingQueue constructor throws IllegalArgumentException.
     */
    public final int maxLevel;
    /**
     * Zero means no level has been computed yet. currentLevel replaces it with the current time on
     * its first call.
     */
    public long lastLevelChangeTime;
    public int level;

    public ReportSender(RecordAudioConvertCoordinator recordAudioConvertCoordinator, ActivityRecord activityRecord, ConfigSyncHelper configSyncHelper) {
        double d = activityRecord.distance;
        long j = ((long) activityRecord.steps) * 1000;
        this.maxRate = d;
        this.rate = (double) activityRecord.calories;
        this.intervalMillis = j;
        this.transport = recordAudioConvertCoordinator;
        this.transportFactory = configSyncHelper;
        this.startTimeMillis = SystemClock.elapsedRealtime();
        this.maxLevel = (int) this.maxRate;
        ArrayBlockingQueue<Runnable> arrayBlockingQueue = new ArrayBlockingQueue<>(this.maxLevel);
        this.queue = arrayBlockingQueue;
        this.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, arrayBlockingQueue);
        this.level = 0;
        this.lastLevelChangeTime = 0;
    }

    // Raises the level while the queue is full and lowers it otherwise, one step per elapsed interval
    public final int currentLevel() {
        int rate;
        if (this.lastLevelChangeTime == 0) {
            this.lastLevelChangeTime = System.currentTimeMillis();
        }
        long interval = this.intervalMillis;
        // Counts whole intervals since the last change. For example, an interval of 60000 ms with
        // 150000 ms elapsed gives 2, and if the queue is full at level 3 the new level is 5.
        int div = (int) ((System.currentTimeMillis() - this.lastLevelChangeTime) / interval);

        if (this.queue.size() == this.maxLevel) {
            rate = this.level + div;
            if (rate > 100) {
                rate = 100;
            }
        } else {
            rate = this.level - div;
            if (rate < 0) {
                rate = 0;
            }
        }

        // The timestamp moves only when the level actually changes. While the level stays pinned
        // at 0 or 100, elapsed time keeps accumulating from the last change.
        if (this.level != rate) {
            this.level = rate;
            this.lastLevelChangeTime = System.currentTimeMillis();
        }

        return rate;
    }

    public final void sendReport(DownloadEvent downloadEvent, CompletionSource completionSource) {
        String str = "Sending report through Google DataTransport: " + downloadEvent.name;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", str, null);
        }

        // True when the report is sent within 2000 ms of this sender being created.
        boolean isFirstReport = SystemClock.elapsedRealtime() - this.startTimeMillis < 2000;
        Priority highestPriority = Priority.HIGHEST;
        CrashReport payload = downloadEvent.payload;
        TransportEvent transportEvent = new TransportEvent(payload, highestPriority, null);
        DeviceTriggerCallback deviceTriggerCallback = new DeviceTriggerCallback(this, completionSource, isFirstReport, downloadEvent);
        // Completion of the CompletionSource is left to DeviceTriggerCallback, which receives the
        // sender, the first-report flag and the event.
        this.transport.enqueueUpload(transportEvent, deviceTriggerCallback);
    }

}
