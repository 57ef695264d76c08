/*
 * One attempt in a gallery-commit retry chain, run on the committer's scheduled executor. A type 0
 * task rebuilds itself as type 1 and hands that to ImageStampCache.runWithStamp with its stamp.
 * The type 1 task holds ImageStampCache.writeLock and stops if the stamp is no longer up to date.
 * Otherwise it commits the target in place of the source, then either clears the stored record or
 * schedules the next attempt.
 */
package com.dravelio.glasses.home.media.utils;

import android.content.Context;

import app.bridge3.CallbackHub;
import app.db.dao.ActionTask;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.home.media.CacheStamp;
import com.dravelio.glasses.home.media.ImageStampCache;
import com.dravelio.glasses.home.media.MediaTaskCallback;

import java.io.File;

public final class GalleryCommitRetryTask implements Runnable {
    public final int taskType;
    /**
     * Stamp taken when the retry was scheduled; if it is no longer up to date at run time, the
     * attempt is dropped.
     */
    public final CacheStamp owner;
    public final Context context;
    public final String targetPath;
    public final String sourcePath;
    /**
     * Index into RETRY_DELAYS_MS for this attempt.
     */
    public final int retryCount;

    public GalleryCommitRetryTask(CacheStamp cacheStamp, Context context, String targetPath, String sourcePath, int retryCount, int taskType) {
        this.taskType = taskType;
        this.owner = cacheStamp;
        this.context = context;
        this.targetPath = targetPath;
        this.sourcePath = sourcePath;
        this.retryCount = retryCount;
    }

    @Override
    public final void run() {
        // type 0 hands a type 1 copy of itself to ImageStampCache; type 1 performs the retry
        switch (this.taskType) {
            case 0: {
                CacheStamp owner = this.owner;
                String sourcePath = this.sourcePath;
                int retryCount = this.retryCount;
                ImageStampCache.runWithStamp(owner, new GalleryCommitRetryTask(owner, this.context, this.targetPath, sourcePath, retryCount, 1));
                return;
            }
            // Any nonzero type takes this branch.
            default: {
                CacheStamp stamp = this.owner;
                Context context = this.context;
                String targetPath = this.targetPath;
                String sourcePath = this.sourcePath;
                int retryCount = this.retryCount;
                // commitIfPending takes the same lock, so a retry and a direct commit never
                // interleave.
                synchronized (ImageStampCache.writeLock) {
                    if (!stamp.isUpToDate()) {
                        return;
                    }
                    ImageEnhanceGalleryStore store = ImageEnhanceGalleryStore.getInstance(context);
                    File targetFile = new File(targetPath);
                    // An empty target file counts as missing.
                    if (targetFile.isFile() && targetFile.length() > 0) {
                        MediaGalleryPublisher publisher = new MediaGalleryPublisher(context);
                        CallbackHub hub = new CallbackHub(context);
                        if (ImageInterpolationGalleryCommitter.commitToGallery(new ActionTask(25, publisher, hub), new MediaTaskCallback(11), sourcePath, targetPath)) {
                            store.removeMapping(sourcePath);
                            ImageInterpolationGalleryCommitter.pendingSources.remove(sourcePath);
                            ImageInterpolationGalleryCommitter.logCommit("retry success: source=" + sourcePath);
                        } else {
                            // A failed count-0 retry records gallery_commit_retry_1_failed and
                            // schedules count 1 after 3000 ms. After count 2 fails, scheduleRetry
                            // refuses count 3 and unmarks the source.
                            int nextRetryCount = retryCount + 1;
                            store.markError(sourcePath, "gallery_commit_retry_" + nextRetryCount + "_failed");
                            ImageInterpolationGalleryCommitter.scheduleRetry(context, sourcePath, targetPath, nextRetryCount);
                        }
                    } else {
                        // This ends the chain but keeps the record with its error. Because the
                        // source leaves pendingSources, retryPending can start it again.
                        store.markError(sourcePath, "target_missing");
                        ImageInterpolationGalleryCommitter.pendingSources.remove(sourcePath);
                    }
                }
                return;
            }
        }
    }
}
