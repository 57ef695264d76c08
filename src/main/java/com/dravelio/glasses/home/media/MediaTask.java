/*
 * Runs as a Callable with one of two jobs. Kind 0 loads the persisted media index into
 * MediaItemCache at most once per process. It reconciles the index with whatever a scan already
 * put there, then returns the controller's per-listener results, or an empty map when nothing is
 * cached. Any other kind copies the activity's current file into the gallery and reports SUCCESS,
 * DUPLICATE or FAIL. Both jobs read and write shared state: the cache statics under the cache's
 * class lock, and the activity's fields.
 */
package com.dravelio.glasses.home.media;

import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.base.utils.PublishResult;
import com.dravelio.glasses.bean.MediaItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.log.AppLog;
import storage.FileFilters;

/**
 * {@link Callable} with two jobs.
 *
 * <ul>
 *   <li>kind 0: loads the persisted media index and lists the local media;</li>
 *   <li>other kinds: saves the shown media file.</li>
 * </ul>
 */
public final class MediaTask implements Callable<Object> {

    /**
     * 0 selects the index load; any other value selects the gallery save.
     */
    public final int kind;
    public final Object source;

    public MediaTask(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object call() {

        switch (this.kind) {
            case 0 -> {
                LocalMediaScanController scanController = ((LocalMediaScanController) this.source);
                boolean snapshotCached = false;
                // Every early exit breaks out of this block, and snapshotCached then decides
                // between the cache's items and an empty map.
                load:
                {
                    long snapshotVersion;
                    synchronized (MediaItemCache.class) {
                        // Only the first call reads the file; later calls report whatever the
                        // cache holds.
                        if (MediaItemCache.loaded) {
                            snapshotCached = !MediaItemCache.items.isEmpty();
                            break load;
                        }
                        // loaded is set before the file is read, so a second concurrent call takes
                        // the early exit. The version is captured to detect deletions made during
                        // the read.
                        MediaItemCache.loaded = true;
                        snapshotVersion = MediaItemCache.version;
                        // A clean, non-empty list, such as one from a finished scan, makes reading
                        // the persisted index unnecessary.
                        if (!MediaItemCache.items.isEmpty() && !MediaItemCache.dirty) {
                            snapshotCached = true;
                            break load;
                        }
                    }
                    MediaIndexStore store = MediaIndexStore.getInstance();
                    // Without a store, snapshotCached stays false and an empty map is returned.
                    if (store == null) {
                        break load;
                    }
                    File snapshotFile = new File(store.directory, "media_items.json");
                    List<MediaItem> persisted;
                    readSnapshot:
                    {
                        // A missing, empty or excluded file counts as an empty index.
                        if (!snapshotFile.isFile() || snapshotFile.length() <= 0L
                                || FileFilters.isExcluded(snapshotFile)) {
                            persisted = Collections.emptyList();
                            break readSnapshot;
                        }
                        String json;
                        try (FileInputStream stream = new FileInputStream(snapshotFile)) {
                            // Reads until the buffer is full or the stream ends. offset counts the
                            // bytes actually read, so a file that shrank decodes only what was
                            // read.
                            int length = (int) snapshotFile.length();
                            byte[] buffer = new byte[length];
                            int offset;
                            int read;
                            for (offset = 0; offset < length; offset += read) {
                                read = stream.read(buffer, offset, length - offset);
                                if (read < 0) {
                                    break;
                                }
                            }
                            json = new String(buffer, 0, offset, StandardCharsets.UTF_8);
                        } catch (IOException e) {
                            AppLog.logWarn("MediaIndexSnapshotStore",
                                    "snapshot_read_failed,error=".concat(e.getClass().getSimpleName()));
                            persisted = Collections.emptyList();
                            break readSnapshot;
                        }
                        RuntimeException failure;
                        try {
                            MediaIndexStore.Snapshot snapshot =
                                    MediaIndexStore.parser.fromJson(json, MediaIndexStore.Snapshot.class);
                            // Only format version 1 with a non-null item list is accepted;
                            // anything else gives an empty index.
                            if (snapshot != null && snapshot.version == 1) {
                                List<MediaIndexStore.SnapshotItem> snapshotItems = snapshot.items;
                                if (snapshotItems != null) {
                                    persisted = MediaIndexStore.sanitize(MediaIndexStore.toMediaItems(snapshotItems));
                                    break readSnapshot;
                                }
                            }
                            persisted = Collections.emptyList();
                            break readSnapshot;
                        } catch (com.google.gson.JsonSyntaxException e) {
                            failure = e;
                        } catch (IllegalStateException e) {
                            failure = e;
                        }
                        AppLog.logWarn("MediaIndexSnapshotStore",
                                "snapshot_decode_failed,error=".concat(failure.getClass().getSimpleName()));
                        persisted = Collections.emptyList();
                    }
                    // Sanitized again, which also covers the empty-list paths above.
                    List<MediaItem> validItems = MediaIndexStore.sanitize(persisted);
                    // With nothing persisted, the result depends on whether a scan already filled
                    // the cache.
                    if (validItems.isEmpty()) {
                        synchronized (MediaItemCache.class) {
                            snapshotCached = !MediaItemCache.items.isEmpty();
                            break load;
                        }
                    }
                    List<MediaItem> indexed = MediaPathCache.INSTANCE.resolveListPaths(validItems);
                    synchronized (MediaItemCache.class) {
                        // A newer cache version means the snapshot is outdated.
                        if (snapshotVersion != MediaItemCache.version) {
                            // snapshotCached stays false here, so the caller gets an empty map.
                            break load;
                        }
                        // An empty cache takes the index as is. A dirty one merges the index with
                        // its current list, and mergeItems also adds the map's items. A clean
                        // non-empty list is left unchanged.
                        if (MediaItemCache.items.isEmpty()) {
                            MediaItemCache.items = MediaItemCache.filterExisting(indexed);
                        } else if (MediaItemCache.dirty) {
                            ArrayList<MediaItem> merged = new ArrayList<>(indexed);
                            merged.addAll(MediaItemCache.items);
                            MediaItemCache.items = MediaItemCache.filterExisting(MediaItemCache.mergeItems(merged));
                        }
                        MediaItemCache.dirty = false;
                    }
                    snapshotCached = true;
                }
                if (!snapshotCached) {
                    return Collections.emptyMap();
                }
                // getItems takes the class lock itself and returns copies, so the listener results
                // do not share the cache's list.
                return scanController.collectListenerResults(MediaItemCache.getItems());
            }
            default -> {
                MediaShowActivity activity = ((MediaShowActivity) this.source);
                File sourceFile = new File(activity.mediaFilePath);
                // A missing path or a directory fails at once.
                if (!sourceFile.exists() || !sourceFile.isFile()) {
                    return SaveResult.FAIL;
                }
                // Only type 2 media take the video route; any other type, or no current media, is
                // saved as an image.
                if (activity.currentMedia != null &&  activity.currentMedia.getType() == 2) {
                    if (activity.viewModel.galleryPublisher.isFileInGallery(sourceFile)) {
                        return SaveResult.DUPLICATE;
                    }
                    MediaGalleryPublisher keepAliveHelper = activity.viewModel.galleryPublisher;
                    PublishResult result = keepAliveHelper.saveVideoToGallery(
                            sourceFile,
                            sourceFile.getName(),
                            "Sample Lens",
                            false
                    );

                    if (!result.success) {
                        return SaveResult.FAIL;
                    }
                    return result.duplicate ? SaveResult.FAIL : SaveResult.SUCCESS;
                }

                // A file already in the gallery is reported as DUPLICATE before any copy is tried.
                if (activity.viewModel.galleryPublisher.isFileInGallery(sourceFile)) {
                    return SaveResult.DUPLICATE;
                }
                if (!activity.viewModel.galleryPublisher.saveImageToGalleryByPath(activity.mediaFilePath)) {
                    return SaveResult.FAIL;
                }
                return SaveResult.SUCCESS;
            }
        }
    }
}
