/*
 * Keeps a process-wide media list and a map of individually added items keyed by normalized path,
 * both guarded by the class lock. addItems puts items whose files exist into the map, then
 * rebuilds the list through replaceItems. replaceItems merges the list with the map through
 * mergeItems, copies the result through filterExisting and clears dirty. Once loaded is set, it
 * also pushes the list to the index store. Other classes also write items, version, loaded and
 * dirty directly while holding the same class lock. getItems hands out fresh copies, never the
 * shared list.
 */
package com.dravelio.glasses.home.media;

import com.dravelio.glasses.bean.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import lut.SortComparator;
import storage.FileFilters;

public abstract class MediaItemCache {
    /**
     * The current merged list; the methods here replace it with a new list instead of changing it
     * in place.
     */
    public static ArrayList<MediaItem> items = new ArrayList<>();
    /**
     * Once true, replaceItems also writes the list to the index store, and the index load in
     * MediaTask returns early.
     */
    public static boolean loaded = false;
    /**
     * Tells the index load in MediaTask to merge the persisted index with the in-memory list
     * rather than keep the list as it is.
     */
    public static boolean dirty;
    /**
     * Bumped when a local deletion is applied; loaders compare it with the value they saw at the
     * start to detect a change.
     */
    public static long version;
    /**
     * Grows by one for each addItems call that changed the map.
     */
    public static long revision;
    /**
     * Insertion-ordered; a later put with the same normalized path replaces the earlier item.
     */
    public static final LinkedHashMap<String, MediaItem> itemsByKey = new LinkedHashMap<>();

    public static synchronized long getVersion() {
        return version;
    }

    public static synchronized long getRevision() {
        return revision;
    }

    /**
     * An empty list gives the shared immutable empty list; otherwise paths are resolved through
     * MediaPathCache and every item is copied with its selection cleared.
     */
    public static synchronized List<MediaItem> getItems() {
        if (items.isEmpty()) {
            return Collections.emptyList();
        }
        return filterExisting(MediaPathCache.INSTANCE.resolveListPaths(items));
    }

    public static synchronized void addItems(ArrayList<MediaItem> additions) {
        if (additions.isEmpty()) {
            return;
        }
        // Read before replaceItems changes the list, so the final dirty value reflects the state
        // before this call.
        boolean wasEmpty = items.isEmpty();
        boolean stillDirty = wasEmpty || dirty;
        boolean changed = false;
        for (MediaItem item : additions) {
            if (item == null || item.getPath() == null) {
                continue;
            }
            // Only paths that are regular files right now are kept; missing paths and directories
            // are skipped.
            if (!new File(item.getPath()).isFile()) {
                continue;
            }
            itemsByKey.put(MediaPathCache.normalizePath(item.getPath()), item);
            changed = true;
        }
        if (!changed) {
            return;
        }
        // replaceItems clears dirty, so the next line puts it back. For example, the first
        // addition to an empty cache leaves dirty true, and a later index load then merges rather
        // than keeps only these additions.
        revision++;
        replaceItems(items);
        dirty = stillDirty;
    }

    /**
     * Neither the list nor the store is updated in place; a new merged copy replaces items. The
     * store is skipped when loaded is false or no store instance exists.
     */
    public static synchronized void replaceItems(List<MediaItem> allItems) {
        ArrayList<MediaItem> mergedItems = filterExisting(mergeItems(allItems));
        items = mergedItems;
        dirty = false;
        if (loaded) {
            MediaIndexStore store = MediaIndexStore.getInstance();
            if (store != null) {
                store.updateSnapshot(items);
            }
        }
    }

    /**
     * Matches on the exact path string, not the normalized one. Each match becomes a new item of
     * the same type with newPath, and items of other types are kept unchanged. revision, dirty and
     * the index store are left untouched.
     */
    public static synchronized void renamePath(String oldPath, String newPath) {
        if (items.isEmpty()) {
            return;
        }
        ArrayList<MediaItem> updated = new ArrayList<>(items.size());
        boolean changed = false;
        for (MediaItem item : items) {
            if (item == null || !oldPath.equals(item.getPath())) {
                updated.add(item);
                continue;
            }

            MediaItem replacement = item;
            if (item.getType() == 1) {
                replacement = new MediaItem(newPath, item.getDate(), item.getCreateMills());
            } else if (item.getType() == 2) {
                replacement = new MediaItem(
                        newPath,
                        item.getDate(),
                        item.getDuration(),
                        item.getCreateMills(),
                        item.isAntiShake(),
                        item.isStabilizing()
                );
            }
            // The map entry moves only when a new object was built and the map held the old
            // normalized key.
            if (replacement != item && itemsByKey.remove(MediaPathCache.normalizePath(oldPath)) != null) {
                itemsByKey.put(MediaPathCache.normalizePath(newPath), replacement);
            }
            updated.add(replacement);
            changed = true;
        }
        if (changed) {
            // The whole list is copied again, so every selection mark is cleared.
            items = filterExisting(updated);
        }
    }

    /**
     * The incoming items go in first and the map's items second, so for the same normalized path
     * the map's item wins. A null snapshot yields only the map's items, sorted.
     */
    public static synchronized ArrayList<MediaItem> mergeItems(List<MediaItem> incomingSnapshot) {
        LinkedHashMap<String, MediaItem> mergedByKey = new LinkedHashMap<>();
        if (incomingSnapshot != null) {
            for (MediaItem item : (List<MediaItem>) MediaPathCache.INSTANCE.resolveListPaths(incomingSnapshot)) {
                mergedByKey.put(MediaPathCache.normalizePath(item.getPath()), item);
            }
        }
        for (MediaItem item : (List<MediaItem>) MediaPathCache.INSTANCE.resolveListPaths(new ArrayList<>(itemsByKey.values()))) {
            mergedByKey.put(MediaPathCache.normalizePath(item.getPath()), item);
        }
        ArrayList<MediaItem> merged = new ArrayList<>(mergedByKey.values());
        merged.sort(new SortComparator(21));
        return merged;
    }

    /** Copies the items, dropping null entries and files that are excluded. */
    public static ArrayList<MediaItem> filterExisting(List<MediaItem> source) {
        // Despite the name, no file-existence check is made; only FileFilters.isExcluded removes
        // an item. Items with a null path pass through.
        ArrayList<MediaItem> result = new ArrayList<>(source.size());
        for (MediaItem item : source) {
            if (item == null
                    || (item.getPath() != null && FileFilters.isExcluded(new File(item.getPath())))) {
                continue;
            }
            MediaItem copy;
            if (item.getType() == 1) {
                copy = new MediaItem(item.getPath(), item.getDate(), item.getCreateMills());
            } else if (item.getType() == 2) {
                copy = new MediaItem(
                        item.getPath(),
                        item.getDate(),
                        item.getDuration(),
                        item.getCreateMills(),
                        item.isAntiShake(),
                        item.isStabilizing()
                );
                // Only type 2 copies keep the normalizing mark; type 1 copies lose it.
                copy.setNormalizing(item.isNormalizing());
            } else {
                // Any other type keeps only its date label.
                copy = new MediaItem(item.getDate());
            }
            // Every copy starts unselected, whatever the source item had.
            copy.setSelected(false);
            result.add(copy);
        }
        return result;
    }

    /**
     * Copies the items without those whose path, as given or normalized, is in deleted or missing
     * (missing may be null). A date header left with no item under it goes too.
     */
    public static ArrayList<MediaItem> withoutPaths(Collection<MediaItem> source, Set deleted, Set missing) {
        // A header is held back until a kept item follows it. For example, [H1, a(deleted), H2, b]
        // gives [H2, b]. Items with a null path are always kept, and deleted must not be null.
        ArrayList<MediaItem> result = new ArrayList<>(source.size());
        MediaItem header = null;
        for (MediaItem item : source) {
            if (item == null) {
                continue;
            }
            if (item.getType() == MediaItem.TYPE_HEADER) {
                header = item;
                continue;
            }
            String path = item.getPath();
            if (path != null) {
                String key = MediaPathCache.normalizePath(path);
                if (deleted.contains(path) || deleted.contains(key)
                        || (missing != null && (missing.contains(path) || missing.contains(key)))) {
                    continue;
                }
            }
            if (header != null) {
                result.add(header);
                header = null;
            }
            result.add(item);
        }
        return result;
    }
}
