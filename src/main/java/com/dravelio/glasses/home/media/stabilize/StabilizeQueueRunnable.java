/*
 * Holds four small background actions on StabilizeManager's shared state, chosen by kind. Kind 0
 * marks an in-progress task PROCESSING after ensuring its gallery mapping exists. Kind 1 releases
 * a replace key. Kind 2 decides whether a source in codecRetryStates is due for a retry and
 * requeues it. Any other kind drops a source from publishingSources and posts a NamedFlag event.
 */
package com.dravelio.glasses.home.media.stabilize;

import org.greenrobot.eventbus.EventBus;
import app.model2.NamedFlag;
import app.format.LogFormatter;
import io.reactivex.rxjava3.functions.Action;
import app.log.AppLog;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public final class StabilizeQueueRunnable implements Action {
    public final StabilizeManager owner;
    public final int kind;
    public final String sourcePath;

    public StabilizeQueueRunnable(StabilizeManager stabilizeManager, String str, int i10) {
        this.kind = i10;
        this.owner = stabilizeManager;
        this.sourcePath = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                StabilizeManager owner = this.owner;
                String str = this.sourcePath;
                // The task can finish while ensureGalleryMapping runs, so activity is checked again
                // before the status becomes PROCESSING.
                if (!owner.isInProgress(str)) {
                    LogFormatter.logConcat("markProcessingAsync skip inactive task, source = ", str);
                    return;
                }
                owner.ensureGalleryMapping(new File(str));
                if (!owner.isInProgress(str)) {
                    LogFormatter.logConcat("markProcessingAsync skip task completed during mapping, source = ", str);
                    return;
                }
                owner.mappingStore.updateStatus(str, "PROCESSING", "");
                return;
            }
            case 1: {
                StabilizeManager owner = this.owner;
                // Frees the source's entry in replacingKeys, the same set that
                // FfmpegStabilizeCallback.accept removes from on a replace error.
                owner.replacingKeys.remove(this.sourcePath);
                return;
            }
            case 2: {
                StabilizeManager owner = this.owner;
                ConcurrentHashMap map = owner.codecRetryStates;
                String str = this.sourcePath;
                FileStamp attempt = (FileStamp) map.get(str);
                if (attempt == null) {
                    return;
                }
                File file = new File(str);
                // A source that is no longer a regular file is dropped from the retry map instead
                // of being retried.
                if (!file.isFile()) {
                    map.remove(str);
                    return;
                }
                // The FileStamp's size field holds the attempt count, and modifiedAt holds the
                // time of the last attempt.
                long attempts = attempt.size;
                long now = System.currentTimeMillis();
                long last = attempt.modifiedAt;
                // A stored time of 0 or less is treated as never attempted, giving Long.MAX_VALUE
                // as the age so the retry is due at once.
                long age = last > 0L ? now - last : Long.MAX_VALUE;
                // Wait longer between retries after five attempts
                long gap = (int) attempts >= 5 ? 300000L : 60000L;
                // Example: with 3 attempts and the last one 90 s ago, the age is 90000, which is
                // at least 60000, so the source is requeued. With 6 attempts the gap is 300000, so
                // the same age is skipped. A negative age, possible if the clock moved back, also
                // counts as due.
                if (age < 0L || age >= gap) {
                    if (owner.mappingStore.isEnhancedBackend(str)) {
                        AppLog.logMessage("codec retry requeue BK SDK source, attempts = " + attempts + ", source = " + str);
                        owner.enqueueBkAviEnhance(str);
                        return;
                    }
                    // Non-enhanced sources go back through addTaskForFile with the two paths
                    // returned by findGyroAndFramePaths and true as the last argument.
                    String[] probe = StabilizeManager.findGyroAndFramePaths(file);
                    AppLog.logMessage("codec retry requeue source, attempts = " + attempts + ", source = " + str);
                    owner.addTaskForFile(file, probe[0], probe[1], true);
                    return;
                }
                AppLog.logMessage("codec retry skip, attempts = " + attempts + ", source = " + str);
                return;
            }
            default: {
                StabilizeManager videoStabilizeManager = this.owner;
                videoStabilizeManager.publishingSources.remove(this.sourcePath);
                // Posted after the source leaves publishingSources, so listeners see the updated set.
                EventBus.getDefault().post(new NamedFlag());
                return;
            }
        }
    }
}
