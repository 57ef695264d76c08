/*
 * Runs as a callback in one of two modes, chosen by the constructor. In the scan mode it receives
 * a map from listener key to listed items. It drops the map when the controller's deletion
 * generation changed, a scan is running, or the cache version moved since the load began;
 * otherwise it hands each list to the listener still pending under that key. In the deletion mode
 * it receives a deletion result and bumps the cache version. It then strips the deleted and
 * missing paths from the cache's map and list, logs counts, posts a DeleteMediaFileEvent, requests
 * a rescan and finally notifies the owner. The two long fields mean generation and cache version
 * in one mode, and deletion id and start time in the other.
 */
package com.dravelio.glasses.home.media;

import org.greenrobot.eventbus.EventBus;

import android.os.SystemClock;

import com.dravelio.glasses.bean.MediaItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.events.DeleteMediaFileEvent;
import app.log.AppLog;
import text.StringUtils;

/**
 * Kind 0 delivers a listed snapshot to the scan listeners; kind 1 applies a finished local deletion.
 */
public final class MediaSnapshotConsumer implements app.func.Callback {
    /**
     * 1 from the deletion constructor and 0 from the scan constructor; the switch treats any
     * non-zero value as deletion.
     */
    public final int kind;
    /**
     * Scan generation in kind 0; deletion id in kind 1.
     */
    public final long deletionVersion;
    /**
     * Cache version at the load's start in kind 0; elapsed-realtime start time in kind 1.
     */
    public final long startVersion;
    public final Object owner;

    public MediaSnapshotConsumer(
            long deletionVersion,
            long startVersion,
            MediaDeletionListener owner
    ) {
        this.kind = 1;
        this.deletionVersion = deletionVersion;
        this.startVersion = startVersion;
        this.owner = owner;
    }

    public MediaSnapshotConsumer(
            LocalMediaScanController owner,
            long deletionVersion,
            long startVersion
    ) {
        this.kind = 0;
        this.owner = owner;
        this.deletionVersion = deletionVersion;
        this.startVersion = startVersion;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0 -> {
                LocalMediaScanController controller = (LocalMediaScanController) this.owner;
                long scanGeneration = this.deletionVersion;
                long cacheVersion = this.startVersion;
                Map snapshots = (Map) value;
                // The controller's state is read under its own lock, the same lock it uses for
                // listeners and pendingKeys.
                synchronized (controller) {
                    if (controller.deletionVersion != scanGeneration || controller.scanning
                            || cacheVersion != MediaItemCache.getVersion()) {
                        AppLog.logDebug("LocalMediaScanController", "snapshot skipped: scan already published");
                        return;
                    }
                }
                if (!snapshots.isEmpty()) {
                    AppLog.logDebug("LocalMediaScanController", "snapshot delivered: consumers=" + snapshots.size());
                    for (Map.Entry entry : (Set<Map.Entry>) snapshots.entrySet()) {
                        MediaScanListener listener;
                        // Checked again for each entry because a key may stop being pending while
                        // earlier listeners run. The listener itself is called outside the lock.
                        synchronized (controller) {
                            if (!controller.pendingKeys.contains(entry.getKey())) {
                                continue;
                            }
                            listener = controller.listeners.get(entry.getKey());
                        }
                        if (listener == null) {
                            continue;
                        }
                        listener.onMediaListed((List) entry.getValue());
                    }
                }
            }
            default -> {
                long deletionId = this.deletionVersion;
                long startedAt = this.startVersion;
                MediaDeletionListener callback = (MediaDeletionListener) this.owner;
                MediaSelectionState result = (MediaSelectionState) value;
                // The result's sets are reused here: items holds the deleted paths and selected
                // holds the missing ones, as passed to withoutPaths below.
                Set deletedPaths = result.items;
                Set missingPaths = result.selected;
                synchronized (MediaItemCache.class) {
                    // The version bump makes any snapshot load or delivery that started earlier
                    // skip its stale result.
                    MediaItemCache.version += 1L;
                    // With loaded set, a later index load in MediaTask returns early and cannot
                    // bring back the deleted entries from the persisted file.
                    MediaItemCache.loaded = true;
                    LinkedHashMap byKey = MediaItemCache.itemsByKey;
                    Collection collection = byKey.values();
                    ArrayList remaining = MediaItemCache.withoutPaths(collection, deletedPaths, missingPaths);
                    // The map is rebuilt from the kept values so its keys match the filtered
                    // items.
                    byKey.clear();
                    for (Object entry : remaining) {
                        MediaItem item = (MediaItem) entry;
                        MediaItemCache.itemsByKey.put(MediaPathCache.normalizePath(item.getPath()), item);
                    }
                    // The map is filtered first, so the merge inside replaceItems cannot add
                    // deleted paths back.
                    MediaItemCache.replaceItems(MediaItemCache.withoutPaths(MediaItemCache.items, deletedPaths, missingPaths));
                }
                AppLog.logDebug("MediaDeletionTask",
                        StringUtils.wrapLong(deletionId, "local_finished,id=", ",candidates=").append(result.items.size())
                                .append(",deleted=").append(result.maxCount)
                                .append(",missing=").append(result.maxBytes)
                                .append(",failed=").append(result.excluded.size())
                                .append(",elapsedMs=").append(SystemClock.elapsedRealtime() - startedAt).toString());
                EventBus eventBus = EventBus.getDefault();
                ArrayList<MediaItem> deletedItems = new ArrayList<>();
                for (String path : (Set<String>) result.items) {
                    // Only the path carries meaning in these event items; date and time are
                    // placeholders.
                    deletedItems.add(new MediaItem(path, "", 0L));
                }
                Set missing = result.selected;
                eventBus.post(new DeleteMediaFileEvent(deletedItems, missing));
                String key = "delete#" + deletionId;
                LocalMediaScanController scanner = LocalMediaScanController.getInstance();
                // The key holds the deletion id, so each deletion makes its own rescan request.
                scanner.requestScan(key, new MediaRefreshListener(scanner, key), true);
                // A failure in the UI callback is only logged; the cache update, the event and the
                // rescan request have already happened.
                try {
                    callback.onSelectionChanged(result);
                } catch (RuntimeException e) {
                    AppLog.logError("MediaDeletionTask", "local_ui_failed,id=" + deletionId + ",error=" + e);
                }
            }
        }
    }
}
