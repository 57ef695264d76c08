/*
 * Performs the full media-folder scan on the I/O scheduler and returns a ScanResult for
 * LocalMediaScanController.finishScan. It lists the files, keeps valid images and videos after
 * path resolution, then sorts and de-duplicates them. It merges them into MediaItemCache and
 * replaces the cache contents only while the controller is not suspended and its snapshotVersion
 * still matches. Locks are taken controller first and MediaItemCache.class second. Per-listener
 * lists are prepared here, so the main thread mostly just delivers them.
 */
package com.dravelio.glasses.home.media;

import android.os.SystemClock;

import media.info.MediaItemDedupe;
import com.dravelio.base.utils.FileUtils;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import storage.FileFilters;
import app.log.AppLog;
import app.firmware.ota.ImageFileChecker;
import lut.SortComparator;
import storage.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public final class LocalMediaScanTask implements Callable<ScanResult> {
    public final LocalMediaScanController controller;
    /**
     * Both values are captured by startScan and returned in the result, so finishScan can reject
     * the result if either has moved.
     */
    public final long snapshotVersion;
    public final long deletionStamp;

    public LocalMediaScanTask(LocalMediaScanController controller, long snapshotVersion, long deletionStamp) {
        this.controller = controller;
        this.snapshotVersion = snapshotVersion;
        this.deletionStamp = deletionStamp;
    }

    @Override
    public ScanResult call() {
        long version = snapshotVersion;
        File mediaDir = new File(StorageDirs.getMediaDir());
        // Throwing sends the failure path to ScanCompletionConsumer kind 1, which finishes the scan
        // with a null result.
        if (!mediaDir.exists() || !mediaDir.isDirectory()) {
            throw new IllegalStateException("媒体文件夹不存在");
        }

        long start = SystemClock.elapsedRealtime();
        File[] list = MediaGalleryPublisher.listMediaFiles(mediaDir).toArray(new File[0]);
        AppLog.logDebug("LocalMediaScanController", "scan list: rawFiles.count=" + list.length
                + ", listMs=" + (SystemClock.elapsedRealtime() - start));

        List<MediaItem> rawItems = new ArrayList<>(list.length);
        for (File file : list) {
            MediaPathCache pathCache = MediaPathCache.INSTANCE;
            if (file != null) {
                String absolutePath = file.getAbsolutePath();
                // A file whose path the cache maps elsewhere is replaced by the mapped file before
                // filtering.
                String resolvedPath = pathCache.resolveCachedPath(absolutePath);
                if (resolvedPath != null && !resolvedPath.equals(absolutePath)) {
                    file = new File(resolvedPath);
                }
            }
            // A file is kept only if it exists as a regular file, is not excluded, is not an
            // intermediate stabilization file and passes isValidImage. It must also be an image, a
            // video, or named with the video- prefix.
            if (file == null
                    || !file.isFile()
                    || !file.exists()
                    || FileFilters.isExcluded(file)
                    || MediaStabilizeUtils.isIntermediateFile(file)
                    || !FileUtils.isValidImage(file, false)
                    || !(ImageFileChecker.isImageFile(file)
                    || ImageFileChecker.isVideoFile(file)
                    || file.getName().startsWith("video-"))) {
                continue;
            }
            rawItems.add(com.bumptech.glide.MediaStorageHelpers.buildMediaItem(file, LocalMediaScanController.thumbnailOptions));
        }
        rawItems.sort(new SortComparator(22));
        AppLog.logDebug("LocalMediaScanController", "scan baseline: items=" + rawItems.size()
                + ", scanMs=" + (SystemClock.elapsedRealtime() - start));
        List<MediaItem> rawResolved = MediaItemDedupe.dedupe(MediaPathCache.INSTANCE.resolveListPaths(rawItems));
        List<MediaItem> cloudMerged = rawResolved;
        boolean shouldCommit;
        // A quick first check lets a stale or suspended scan skip the merge; it is repeated below
        // because both values can change while merging.
        synchronized (controller) {
            shouldCommit = controller.suspendCount == 0 && version == controller.snapshotVersion;
        }
        if (shouldCommit) {
            cloudMerged = MediaItemCache.mergeItems(rawResolved);
            List<MediaItem> committed = MediaIndexStore.filterExisting(cloudMerged);
            // Captured before the commit so the pruning step can tell whether the cache revision
            // changed in between.
            long localDeletionVersion = MediaItemCache.getRevision();
            boolean committedToCache = false;
            synchronized (controller) {
                if (controller.suspendCount == 0 && version == controller.snapshotVersion) {
                    synchronized (MediaItemCache.class) {
                        // The cache is replaced only if its version still equals the one captured
                        // at scan start. Otherwise cloudMerged is returned uncommitted, and
                        // finishScan drops the result because the stamp no longer matches.
                        if (deletionStamp == MediaItemCache.version) {
                            MediaItemCache.replaceItems(committed);
                            committedToCache = true;
                        }
                    }
                } else {
                    // When suspended, or when the snapshot moved, listeners are given the raw scan
                    // list instead of the merged one.
                    cloudMerged = rawResolved;
                }
            }
            if (committedToCache) {
                Set<String> committedPaths = new HashSet<>();
                for (MediaItem item : (List<MediaItem>) MediaPathCache.INSTANCE.resolveListPaths(rawResolved)) {
                    if (item != null && item.getPath() != null) {
                        committedPaths.add(MediaPathCache.normalizePath(item.getPath()));
                    }
                }
                // Drop cached entries that the scan found on disk or whose file is gone.
                synchronized (MediaItemCache.class) {
                    // Pruning is skipped when the revision changed after the earlier capture,
                    // leaving entries added since untouched.
                    if (localDeletionVersion == MediaItemCache.revision) {
                        Iterator iterator = MediaItemCache.itemsByKey.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            String resolvedPath = MediaPathCache.INSTANCE.resolveCachedPath(
                                    ((MediaItem) entry.getValue()).getPath());
                            if (!committedPaths.contains(MediaPathCache.normalizePath(resolvedPath))
                                    && new File(resolvedPath).isFile()) {
                                continue;
                            }
                            iterator.remove();
                        }
                    }
                }
            }
        }
        // Per-listener lists are built from whichever list is returned, merged or raw.
        Map<String, List<MediaItem>> listenerResults = controller.collectListenerResults(cloudMerged);
        return new ScanResult(cloudMerged, listenerResults, deletionStamp, version);
    }
}
