/*
 * Replaces a source image in the gallery with its enhanced target. The target is published and
 * confirmed visible through a query, and only then is the source deleted from the gallery and
 * passed to the delayed deleter. commitAndRecord stores a mapping before each attempt so a failure
 * stays recorded in ImageEnhanceGalleryStore. Failures start a chain of GalleryCommitRetryTask
 * runs spaced by RETRY_DELAYS_MS on one scheduled thread. inFlightSources keeps two commits of one
 * source from overlapping, and pendingSources marks sources whose chain is running.
 */
package com.dravelio.glasses.home.media.utils;

import android.content.Context;
import android.text.TextUtils;

import app.bridge3.CallbackHub;
import app.db.dao.ActionTask;
import app.log.AppLog;
import auth.NamedThreadFactory;
import android.net.Uri;
import android.util.Pair;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.home.media.CacheStamp;
import com.dravelio.glasses.home.media.ImageStampCache;
import com.dravelio.glasses.home.media.MediaTaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class ImageInterpolationGalleryCommitter {
    public static final Set inFlightSources = Collections.newSetFromMap(new ConcurrentHashMap());
    public static final Set pendingSources = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * Delays before attempts 0, 1 and 2; a count of 3 or more ends the chain.
     */
    public static final long[] RETRY_DELAYS_MS = {1000, 3000, 10000};
    public static final ScheduledExecutorService retryExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(9));

    /**
     * Runs under ImageStampCache.writeLock, which retry tasks also hold. It commits only when
     * ImageStampCache.needsRefresh is true for the source, and otherwise returns false without
     * recording anything.
     */
    public static boolean commitIfPending(Context context, String sourcePath, String targetPath) {
        synchronized (ImageStampCache.writeLock) {
            if (!ImageStampCache.needsRefresh(sourcePath)) {
                return false;
            }
            return commitAndRecord(context, sourcePath, targetPath);
        }
    }

    /**
     * Returns true only when every step succeeds; any skip, failed check or exception gives false.
     * Callers here pack a MediaGalleryPublisher and a CallbackHub into the ActionTask, which are
     * read back as target and payload.
     */
    public static boolean commitToGallery(ActionTask saver, MediaTaskCallback deleter, String sourcePath, String targetPath) {
        if (sourcePath == null || sourcePath.isEmpty() || targetPath == null || targetPath.isEmpty()) {
            logCommit("commit skip: empty path, source=" + sourcePath + ", target=" + targetPath);
            return false;
        }
        if (sourcePath.equals(targetPath)) {
            logCommit("commit skip: same path, path=" + sourcePath);
            return false;
        }
        File targetFile = new File(targetPath);
        if (!targetFile.exists() || !targetFile.isFile()) {
            logCommit("commit skip: target missing, target=" + targetPath);
            return false;
        } else if (!inFlightSources.add(sourcePath)) {
            logCommit("commit skip: in-flight, source=" + sourcePath);
            return false;
        } else {
            logCommit("commit start: source=" + sourcePath + ", target=" + targetPath);
            try {
                try {
                    ((MediaGalleryPublisher) saver.target).saveImageToGalleryByPath(targetPath);
                    // Looks the target up by file name. It counts as published only if the query
                    // reports true and returns a URI.
                    Pair<Boolean, Uri> queryResult = ((CallbackHub) saver.payload).queryImageUri(targetFile.getName(), true);
                    boolean publishReady = queryResult.first && queryResult.second != null;
                    if (publishReady) {
                        logCommit("commit target visible in gallery, target=" + targetPath);
                    }
                    if (!publishReady) {
                        logCommit("commit fail: publish target failed, target=" + targetPath);
                        return false;
                    }
                    Set<String> sourcePaths = new HashSet<>(1);
                    sourcePaths.add(sourcePath);
                    // The source is deleted only after the target is visible, so a failure here
                    // leaves both images in the gallery rather than neither.
                    if (!((MediaGalleryPublisher) saver.target).deleteFromGallery(sourcePaths)) {
                        logCommit("commit fail: delete gallery source failed, source=" + sourcePath);
                        return false;
                    }
                    deleter.scheduleDelayedTask(sourcePath);
                    logCommit("commit success: source=" + sourcePath + ", target=" + targetPath);
                    return true;
                } catch (Exception e) {
                    String message = "commit fail: source=" + sourcePath + ", error=" + e.getMessage();
                    try {
                        AppLog.logError("ImageInterpolationGalleryCommitter", message);
                    } catch (Throwable ignored) {
                    }
                    return false;
                }
            } finally {
                inFlightSources.remove(sourcePath);
            }
        }
    }

    /**
     * A null context returns false before anything is stored.
     */
    public static boolean commitAndRecord(Context context, String sourcePath, String targetPath) {
        if (context == null) {
            logCommit("commit skip: context is null");
            return false;
        }
        Context appContext = context.getApplicationContext();
        ImageEnhanceGalleryStore store = ImageEnhanceGalleryStore.getInstance(appContext);
        ImageEnhanceGalleryMapping pendingMapping = null;
        // Empty paths skip the record. commitToGallery then fails, markError ignores the empty
        // source, and scheduleRetry unmarks it, so nothing is retried.
        if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(targetPath)) {
            pendingMapping = new ImageEnhanceGalleryMapping();
            pendingMapping.sourcePath = sourcePath;
            pendingMapping.targetPath = targetPath;
            pendingMapping.lastError = "";
            pendingMapping.updatedAt = System.currentTimeMillis();
        }
        if (pendingMapping != null) {
            synchronized (store.lock) {
                ImageEnhanceGalleryMapping current = store.getMapping(sourcePath);
                // The same source and target keeps the earlier error text; a different target
                // starts with an empty one.
                if (current != null && TextUtils.equals(current.targetPath, targetPath)) {
                    pendingMapping.lastError = current.lastError;
                }
                // Saved before the commit so a failed attempt still has a record for retryPending.
                store.saveMapping(pendingMapping);
            }
        }
        MediaGalleryPublisher publisher = new MediaGalleryPublisher(appContext);
        CallbackHub hub = new CallbackHub(appContext);
        boolean success = commitToGallery(new ActionTask(25, publisher, hub), new MediaTaskCallback(11), sourcePath, targetPath);
        if (success) {
            store.removeMapping(sourcePath);
        } else {
            // Failure keeps the record marked gallery_commit_failed and starts the chain at count
            // 0, first run after 1000 ms.
            store.markError(sourcePath, "gallery_commit_failed");
            scheduleRetry(appContext, sourcePath, targetPath, 0);
        }
        return success;
    }

    /**
     * Removes each stored record whose source matches by ImageStampCache.isSamePath and unmarks it
     * as pending.
     */
    public static void cancelMatching(Context context, String sourcePath) {
        ImageEnhanceGalleryStore store = ImageEnhanceGalleryStore.getInstance(context);
        Iterator it = store.getAllMappings().iterator();
        while (it.hasNext()) {
            ImageEnhanceGalleryMapping record = (ImageEnhanceGalleryMapping) it.next();
            if (ImageStampCache.isSamePath(record.sourcePath, sourcePath)) {
                store.removeMapping(record.sourcePath);
                pendingSources.remove(record.sourcePath);
            }
        }
    }

    public static void logCommit(String message) {
        try {
            AppLog.logDebug("ImageInterpolationGalleryCommitter", message);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reschedules each stored record with a non-empty target at count 0; the target file itself is
     * checked later by the task. A source already in pendingSources is not scheduled twice,
     * because scheduleRetry's add fails for it.
     */
    public static void retryPending(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        ImageEnhanceGalleryStore store = ImageEnhanceGalleryStore.getInstance(appContext);
        ArrayList mappings = store.getAllMappings();
        Iterator it = mappings.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ImageEnhanceGalleryMapping record = (ImageEnhanceGalleryMapping) it.next();
            if (record != null) {
                File targetFile = null;
                if (!TextUtils.isEmpty(record.targetPath)) {
                    targetFile = new File(record.targetPath);
                }
                if (targetFile != null) {
                    scheduleRetry(appContext, record.sourcePath, record.targetPath, 0);
                }
            }
        }
    }

    public static void scheduleRetry(Context context, String sourcePath, String targetPath, int retryCount) {
        // Empty paths or an exhausted count end the chain and unmark the source. Count 0 schedules
        // only if this call newly marks the source, and higher counts continue a chain already
        // marked.
        if (sourcePath == null || sourcePath.isEmpty() || targetPath == null || targetPath.isEmpty() || retryCount >= RETRY_DELAYS_MS.length) {
            pendingSources.remove(sourcePath);
        } else if (retryCount != 0 || pendingSources.add(sourcePath)) {
            // the first attempt registers the source; later attempts reuse that registration
            CacheStamp stamp = ImageStampCache.stampFor(sourcePath);
            Runnable task = new GalleryCommitRetryTask(stamp, context, targetPath, sourcePath, retryCount, 0);
            long delay = RETRY_DELAYS_MS[retryCount];
            retryExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
        }
    }
}
