/*
 * Holds the media picker's state as LiveData: all media items, pending items and selected items,
 * plus event, list-state and loading streams. loadMediaItems builds the lists off the main thread
 * from an item list. Most static helpers build new lists and set them only when something changed,
 * so observers fire just on real updates. The constructor registers listeners with
 * StabilizeManager and ImageEnhanceRouter under the key MediaSelectVm, and onCleared and onDestroy
 * remove them. MediaItemCache is kept in step with the main list.
 */
package com.dravelio.glasses.home.media;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.text.TextUtils;

import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;

import app.base.BaseViewModel;
import app.home.InterpolateListener;
import app.home.MediaOperations;
import app.device.bk.PhotoBatchTask;
import app.enhance.ImageEnhanceRouter;
import ai.assistant.FilterPredicate;
import logging.LogHelper;
import app.audio.record.ActionDispatcher;
import app.media3.MediaUtils;
import text.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class MediaSelectViewModel extends BaseViewModel {
    public static final AtomicInteger INSTANCE_COUNTER = new AtomicInteger();

    public final androidx.lifecycle.MutableLiveData mediaItems = new androidx.lifecycle.MutableLiveData();
    /**
     * The counter increments on every construction, so each instance gets its own tag. onCleared
     * uses it to unregister from LocalMediaScanController.
     */
    public final String instanceTag = tag + "#" + MediaSelectViewModel.INSTANCE_COUNTER.incrementAndGet();
    public final androidx.lifecycle.MutableLiveData pendingItems = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData selectedItems = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MediatorLiveData eventLiveData = new androidx.lifecycle.MediatorLiveData();
    public final androidx.lifecycle.MutableLiveData mediaListState = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData loadingState = new androidx.lifecycle.MutableLiveData();
    public final MediaOperations storageListener;

    public MediaSelectViewModel() {
        // observeForever ties the observer to no lifecycle, so it receives every mediaListState
        // change for as long as this object lives.
        mediaListState.observeForever(new MediaStatusObserver(this, 0));
        storageListener = new MediaOperations(this, 1);
        // The same storageListener instance is passed to unregisterStabilizeVideoListener in
        // onCleared, which is why it is kept in a field.
        StabilizeManager.getInstance().setStabilizeVideoListener("MediaSelectVm", storageListener);
        // This listener is removed in onDestroy rather than in onCleared.
        ImageEnhanceRouter.registerListener("MediaSelectVm", new InterpolateListener(this, 1));
    }

    /**
     * Rewrites both the full list and the selected list through applyDurations with the given
     * mapping; a null or empty mapping does nothing. A list is set back only when applyDurations
     * returns a different instance, so an unchanged list triggers no observer update. setValue
     * must run on the main thread.
     */
    public static void remapPaths(MediaSelectViewModel viewModel, Map mapping) {
        if (mapping != null && !mapping.isEmpty()) {
            androidx.lifecycle.MutableLiveData allItems = viewModel.mediaItems;
            List remappedAll = com.bumptech.glide.MediaExportHelpers.applyDurations((List) allItems.getValue(), mapping);
            if (remappedAll != allItems.getValue()) {
                allItems.setValue(remappedAll);
            }

            androidx.lifecycle.MutableLiveData selected = viewModel.selectedItems;
            List remappedSelected = com.bumptech.glide.MediaExportHelpers.applyDurations((List) selected.getValue(), mapping);
            if (remappedSelected != selected.getValue()) {
                selected.setValue(remappedSelected);
            }
        }
    }

    /**
     * Refreshes the stabilizing flag of each video (type 2) that has a non-empty path, using
     * StabilizeManager's pending state. Items are changed in place and no LiveData value is set,
     * so observers are not notified by this call.
     */
    public static void resolveStablePaths(MediaSelectViewModel viewModel, List paths) {
        if (paths != null && !paths.isEmpty()) {
            for (MediaItem item : (List<MediaItem>) paths) {
                if (item != null && item.getType() == 2) {
                    String path = item.getPath();
                    if (path != null && !path.isEmpty()) {
                        String itemPath = item.getPath();
                        item.setStabilizing(StabilizeManager.getInstance().isStabilizingPending(itemPath));
                    }
                }
            }
        }
    }

    /**
     * Replaces every photo (type 1) whose path equals currentPath with a new item at path, keeping
     * its date, creation time and selected flag; all items keep their positions. Only when at
     * least one photo matched does it set the new list, log the switch and return true; empty
     * paths or an empty list return false. Example: [photo a, video a] with a -> b gives [photo b,
     * video a].
     */
    public static boolean switchItemPath(MediaSelectViewModel viewModel, androidx.lifecycle.MutableLiveData liveData, String currentPath, String path, String modeName) {
        boolean replaced = false;
        if (!TextUtils.isEmpty(currentPath) && !TextUtils.isEmpty(path)) {
            List items = (List) liveData.getValue();
            if (items != null && !items.isEmpty()) {
                ArrayList result = new ArrayList<>(items.size());
                for (MediaItem item : (List<MediaItem>) items) {
                    if (item != null && item.getType() == 1 && currentPath.equals(item.getPath())) {
                        MediaItem switched = new MediaItem(path, item.getDate(), item.getCreateMills());
                        switched.setSelected(item.isSelected());
                        result.add(switched);
                        replaced = true;
                        continue;
                    }
                    result.add(item);
                }

                if (replaced) {
                    liveData.setValue(result);
                    String tag = viewModel.tag;
                    LogHelper.appendAndLog(StringUtils.builder("uiPathSwitched(", modeName, "): ", currentPath, " -> "), path, tag);
                }
            }
        }

        return replaced;
    }

    // Builds a flat list in which each date group is preceded by a header item
    public static ArrayList groupByDate(List<MediaItem> items) {
        if (items.isEmpty()) {
            return new ArrayList<>();
        }
        // The LinkedHashMap keeps dates in order of first appearance, and each group keeps the
        // input order, so dates A, B, A for items 1, 2, 3 yield [header A, 1, 3, header B, 2].
        // Each item needs a non-null date, since groupingBy rejects null keys.
        Map grouped = (Map) items.stream().collect(Collectors.groupingBy(MediaItem::getDate, LinkedHashMap::new, Collectors.toList()));
        ArrayList result = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) grouped.entrySet()) {
            String date = (String) entry.getKey();
            List dayItems = (List) entry.getValue();
            result.add(new MediaItem(date));
            result.addAll(dayItems);
        }
        return result;
    }

    /**
     * Deselects items by replacing each selected one with a fresh unselected copy instead of
     * mutating it. Photos (1) keep path, date and creation time; videos (2) also keep duration and
     * their anti-shake, stabilizing and normalizing flags; any other type becomes a date header.
     * The value is set only when some item was selected.
     */
    public static void clearFlaggedItems(androidx.lifecycle.MutableLiveData liveData) {
        List list = (List) liveData.getValue();
        if (list != null && !list.isEmpty()) {
            ArrayList result = new ArrayList<>(list.size());
            boolean changed = false;
            for (MediaItem current : (List<MediaItem>) list) {
                if (current.isSelected()) {
                    MediaItem cloned;
                    if (current.getType() == 1) {
                        cloned = new MediaItem(current.getPath(), current.getDate(), current.getCreateMills());
                    } else if (current.getType() == 2) {
                        cloned = new MediaItem(current.getPath(), current.getDate(), current.getDuration(), current.getCreateMills(), current.isAntiShake(), current.isStabilizing());
                        cloned.setNormalizing(current.isNormalizing());
                    } else {
                        cloned = new MediaItem(current.getDate());
                    }

                    cloned.setSelected(false);
                    result.add(cloned);
                    changed = true;
                    continue;
                }
                result.add(current);
            }

            if (changed) {
                liveData.setValue(result);
            }
        }
    }

    @Override
    public final void onDestroy(androidx.lifecycle.LifecycleOwner owner) {
        super.onDestroy(owner);
        ImageEnhanceRouter.unregisterListener("MediaSelectVm");
    }

    public final void refreshMediaItems() {
        // The cache is read and replaced under the MediaItemCache class lock, and an empty cache
        // is left as it is.
        synchronized (MediaItemCache.class) {
            if (!MediaItemCache.items.isEmpty()) {
                MediaItemCache.items = MediaItemCache.filterExisting(MediaItemCache.items);
            }
        }

        // Each of the three lists emits a new value only if it held selected items.
        clearFlaggedItems(mediaItems);
        clearFlaggedItems(pendingItems);
        clearFlaggedItems(selectedItems);
    }

    public final void loadMediaItems(List pathList) {
        // The cache version is read before any asynchronous work and handed to PhotoBatchTask
        // along with the result.
        long currentVersion = MediaItemCache.getVersion();
        // An empty input clears all three lists at once on the calling thread, with no background
        // work.
        if (pathList.isEmpty()) {
            androidx.lifecycle.MutableLiveData mediaItems = this.mediaItems;
            List empty = Collections.EMPTY_LIST;
            mediaItems.setValue(empty);
            pendingItems.setValue(empty);
            selectedItems.setValue(empty);
            return;
        }
        // One item per path, collected by type (1 photos, 2 videos) and grouped by date.
        Single collected = Observable.fromIterable((List<MediaItem>) pathList).distinct(MediaItem::getPath).toMultimap(new ActionDispatcher(24));
        // The handler gets a copy of pathList, so later changes to the caller's list do not reach
        // the grouping step.
        MediaActionHandler grouping = new MediaActionHandler(0, this, new ArrayList<>(pathList));
        // Grouping runs on the io scheduler, and the result is delivered to PhotoBatchTask on the
        // main thread.
        collected.map(grouping).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new PhotoBatchTask(this, currentVersion, 8));
    }

    @Override
    public final void onCleared() {
        // Unregisters with the same key and listener instance used in the constructor, and removes
        // the scan listener by this instance's tag.
        StabilizeManager.getInstance().unregisterStabilizeVideoListener("MediaSelectVm", storageListener);
        LocalMediaScanController.getInstance().removeListener(instanceTag);
        super.onCleared();
    }

    /**
     * Rewrites each video (type 2) that MediaUtils.isSameMediaPath matches to oldPath as a new
     * item with stabilizing set to false. With syncFileName and a non-empty newFileName, the path
     * becomes the sibling path named newFileName. Anti-shake comes from the argument only when
     * syncFileName is true, and otherwise from the item. A null or empty list or oldPath, or no
     * match, keeps the original list, so nothing is posted.
     */
    public final void updatePaths(androidx.lifecycle.MutableLiveData liveData, String oldPath, String newFileName, boolean syncFileName, boolean antiShake) {
        List items = (List) liveData.getValue();
        List updated;
        if (items != null && !items.isEmpty() && oldPath != null && !oldPath.isEmpty()) {
            ArrayList result = new ArrayList<>(items.size());
            updated = result;
            boolean matched = false;
            for (MediaItem current : (List<MediaItem>) items) {
                if (current != null && current.getType() == 2 && MediaUtils.isSameMediaPath(oldPath, current.getPath())) {
                    String pathToUse = syncFileName && newFileName != null && !newFileName.isEmpty() ? MediaUtils.resolveSiblingPath(current.getPath(), newFileName) : current.getPath();
                    boolean antiShakeToUse = syncFileName ? antiShake : current.isAntiShake();
                    result.add(new MediaItem(pathToUse, current.getDate(), current.getDuration(), current.getCreateMills(), antiShakeToUse, false));
                    matched = true;
                    continue;
                }
                result.add(current);
            }
            if (!matched) {
                updated = items;
            }
        } else {
            updated = items;
        }

        // The identity check shows whether a new list was built. For the main list, MediaItemCache
        // is replaced with the items FilterPredicate(6) keeps, and postValue lets this run off the
        // main thread.
        if (updated != items) {
            if (liveData == mediaItems) {
                MediaItemCache.replaceItems((List) updated.stream().filter(new FilterPredicate(6)).collect(Collectors.toList()));
            }
            liveData.postValue(updated);
        }
    }
}
