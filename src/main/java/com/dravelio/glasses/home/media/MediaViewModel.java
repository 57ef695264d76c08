/*
 * Holds the media gallery state for one screen and publishes it through LiveData. Scan requests go
 * to LocalMediaScanController under a per-instance cacheKey. Scanned or cached items are grouped
 * on the IO scheduler and land in mediaItems, imageItems and filteredItems on the main thread. A
 * loading flag, guarded by the instance lock, collapses overlapping scans: a request that arrives
 * while loading only sets pendingRefresh, and refreshIfPending clears loading and runs that
 * deferred scan. Listeners are registered with StabilizeManager and ImageEnhanceRouter in the
 * constructor under "MediaVm" and removed in onDestroy and onCleared. Static helpers validate
 * files, rewrite paths and durations in published lists, and build date-headed lists.
 */
package com.dravelio.glasses.home.media;

import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.base.BaseViewModel;
import com.dravelio.base.utils.FileUtils;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import consumers.GroupResultConsumer;
import media.download.DownloadHolder;
import app.enhance.ImageEnhanceRouter;
import app.firmware.ota.ImageFileChecker;
import filter.FilterOption;
import app.holder.ItemListHolder;
import app.home.InterpolateListener;
import app.home.MediaOperations;
import app.home.MediaScanCallback;
import app.live.VersionedLiveData;
import app.log.AppLog;
import logutil.LogHelper;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.media3.MediaUtils;
import ai.assistant.FilterPredicate;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import app.audio.record.ActionDispatcher;
import app.firmware.ota.TranslationCallbacks;
import app.home.BackgroundTask;
import lut.SortComparator;
import storage.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class MediaViewModel extends BaseViewModel {

    /**
     * Shared by every instance: each new view model takes the next number, so two live view models
     * never share a cacheKey.
     */
    public static final AtomicInteger COUNTER = new AtomicInteger();

    public final MediaGalleryPublisher fileCache;

    public final WifiManager wifiManager;

    public final androidx.lifecycle.MutableLiveData mediaItems = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData imageItems = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MutableLiveData filteredItems = new androidx.lifecycle.MutableLiveData();
    public final androidx.lifecycle.MediatorLiveData scanState = new androidx.lifecycle.MediatorLiveData();

    public final androidx.lifecycle.MutableLiveData selectedCount = new androidx.lifecycle.MutableLiveData();
    public final VersionedLiveData loadingEvent = new VersionedLiveData();
    public final VersionedLiveData errorEvent = new VersionedLiveData();
    public final VersionedLiveData toastEvent = new VersionedLiveData();
    public final VersionedLiveData finishEvent = new VersionedLiveData();

    public boolean loading = false;
    /**
     * Key used for requestScan, addListener and removeListener, so each instance only adds and
     * removes its own scan listener.
     */
    public final String cacheKey = tag + "#" + COUNTER.incrementAndGet();
    /**
     * Within this class, loading and pendingRefresh are read and written only inside
     * synchronized(this).
     */
    public boolean pendingRefresh = false;

    /**
     * Paths guarded by the instance lock; onDestroy hands whatever is still here to DownloadHolder
     * before the view model goes away.
     */
    public final LinkedHashSet<String> removedFiles = new LinkedHashSet<>();
    public final LinkedHashSet<File> pendingFiles = new LinkedHashSet<>();
    public final MediaOperations mediaListener;

    public MediaViewModel() {
        this.fileCache = new MediaGalleryPublisher(appContext);
        this.wifiManager = (WifiManager) appContext.getSystemService("wifi");
        selectedCount.observeForever(new MediaListObserver(this, 0));
        mediaListener = new MediaOperations(this, 2);
        // The same mediaListener instance is passed to the unregister call in onCleared, so this
        // field must keep that reference.
        StabilizeManager.getInstance().setStabilizeVideoListener("MediaVm", mediaListener);
        ImageEnhanceRouter.registerListener("MediaVm", new InterpolateListener(this, 3));
    }

    @Override
    public final void onDestroy(androidx.lifecycle.LifecycleOwner owner) {
        List<String> removePaths;
        // The set is copied under the lock, so removeItems can call DownloadHolder outside the
        // lock and then remove those paths from the live set.
        synchronized (this) {
            removePaths = new ArrayList<>(removedFiles);
        }
        super.onDestroy(owner);
        removeItems(removePaths);
        ImageEnhanceRouter.unregisterListener("MediaVm");
    }

    @Override
    public final void onCleared() {
        StabilizeManager.getInstance().unregisterStabilizeVideoListener("MediaVm", mediaListener);
        LocalMediaScanController.getInstance().removeListener(cacheKey);
        super.onCleared();
    }

    public final void refreshIfPending() {
        boolean triggerRefresh;
        // Reading and clearing pendingRefresh in one locked step makes a deferred request fire
        // exactly once. Clearing loading here is what lets the next scanLocalMedia pass its guard.
        synchronized (this) {
            triggerRefresh = pendingRefresh;
            pendingRefresh = false;
            loading = false;
        }
        if (triggerRefresh) {
            // Called after the lock is released because scanLocalMedia takes the same lock. The
            // deferred scan is always forced, whatever flag the dropped request carried.
            scanLocalMedia(true);
        }
    }

    public final void loadMediaGroups(List items) {
        // The revision, the version and the filtered copy are captured before the async grouping
        // starts and are handed to GroupResultConsumer along with the result.
        long requestRevision = MediaItemCache.getRevision();
        ArrayList copiedItems = MediaItemCache.filterExisting(items);
        long version = MediaItemCache.getVersion();
        // No grouping will run for an empty list, so all three lists and the cache are set to the
        // same empty list here, and refreshIfPending is called directly to release the loading
        // flag.
        if (copiedItems.isEmpty()) {
            AppLog.logDebug(tag, "groupBy: items empty, publish empty lists");
            List emptyItems = Collections.emptyList();
            MediaItemCache.replaceItems(emptyItems);
            mediaItems.setValue(emptyItems);
            imageItems.setValue(emptyItems);
            filteredItems.setValue(emptyItems);
            notifyMediaPaths(emptyItems);
            refreshIfPending();
            return;
        }
        // Items are collected by type (1 photos, 2 videos) and the three lists grouped by date.
        Single grouped = Observable.fromIterable(copiedItems).toMultimap(new ActionDispatcher(24));
        MediaActionHandler publisher = new MediaActionHandler(0, this, copiedItems);
        // Grouping runs on the IO scheduler, the result is delivered on the main thread
        grouped.map(publisher)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GroupResultConsumer(this, requestRevision, copiedItems, version, 2));
    }

    public final void removeItems(List<String> paths) {
        DownloadHolder.session.releasePendingFiles(paths);
        synchronized (this) {
            removedFiles.removeAll(paths);
        }
    }

    public final void updateItemsPath(androidx.lifecycle.MutableLiveData liveData,
                                      String fromPath,
                                      String toPath,
                                      boolean updateAntiShake,
                                      boolean isAntiShake) {
        // Only type 2 items whose path matches fromPath are rebuilt. Every other item keeps its
        // instance.
        if (TextUtils.isEmpty(fromPath)) {
            return;
        }
        List<MediaItem> list = (List<MediaItem>) liveData.getValue();
        if (list == null || list.isEmpty()) {
            return;
        }
        List<MediaItem> updatedList = new ArrayList<>(list.size());
        boolean hasUpdated = false;
        for (MediaItem item : list) {
            if (item.getType() == 2 && MediaUtils.isSameMediaPath(fromPath, item.getPath())) {
                hasUpdated = true;
                // With updateAntiShake false, the path and anti-shake flag are both kept, and the
                // item is still rebuilt with a final false flag. With updateAntiShake true but an
                // empty toPath, the path is kept and only the flag changes.
                String resolvedPath = updateAntiShake && !TextUtils.isEmpty(toPath)
                        ? MediaUtils.resolveSiblingPath(item.getPath(), toPath)
                        : item.getPath();
                boolean resolvedAntiShake = updateAntiShake ? isAntiShake : item.isAntiShake();
                updatedList.add(new MediaItem(
                        resolvedPath,
                        item.getDate(),
                        item.getDuration(),
                        item.getCreateMills(),
                        resolvedAntiShake,
                        false
                ));
            } else {
                updatedList.add(item);
            }
        }
        // If nothing matched, nothing is posted. postValue is used here, so this method may run
        // off the main thread.
        if (hasUpdated) {
            if (liveData == mediaItems) {
                // Only the full list feeds MediaItemCache. Updates to imageItems or filteredItems
                // leave the cache alone.
                MediaItemCache.replaceItems((List) updatedList.stream().filter(new FilterPredicate(8)).collect(Collectors.toList()));
            }
            liveData.postValue(updatedList);
        }
    }

    public final void scanLocalMedia(boolean forceRefresh) {
        synchronized (this) {
            // A duplicate request is not queued separately. It only sets pendingRefresh, so any
            // number of calls during one load yields a single follow-up scan.
            if (loading) {
                pendingRefresh = true;
                AppLog.logDebug(tag, "getLocalMediaFile: skip duplicated request while loading");
                return;
            }
            loading = true;
        }
        AppLog.logDebug(tag, "getLocalMediaFile: request scan, dir=" + StorageDirs.getMediaDir() + ", fresh=" + forceRefresh);
        LocalMediaScanController.getInstance().requestScan(cacheKey, new MediaScanCallback(this, 3), forceRefresh);
    }

    public final boolean restoreFromCacheIfAvailable() {
        // Cached entries are first filtered through MediaIndexStore, so an empty result means fall
        // back to a real scan (false).
        List cachedItems = MediaIndexStore.filterExisting(MediaItemCache.getItems());
        if (cachedItems.isEmpty()) {
            return false;
        }
        AppLog.logDebug(tag, "restoreFromCacheIfAvailable: count=" + cachedItems.size());
        cacheItems(cachedItems);
        loadMediaGroups(cachedItems);
        // Only a listener is added and no scan is requested, so later scans started elsewhere
        // still reach this instance.
        LocalMediaScanController.getInstance().addListener(cacheKey, new MediaScanCallback(this, 3));
        return true;
    }

    public final void setSelectedCount(int count) {
        selectedCount.setValue(count);
    }

    /**
     * Nothing happens while liveData has no value. setValue requires the main thread.
     */
    public final void applyFilter(Set excluded, Set include, HashMap numbers, androidx.lifecycle.MutableLiveData liveData) {
        List data = (List) liveData.getValue();
        if (data != null) {
            Collection filteredList = MediaItemCache.withoutPaths(data, excluded, include);
            liveData.setValue(filteredList);
            if (liveData == mediaItems) {
                // As in updateItemsPath, MediaItemCache is only rewritten when the full list was
                // filtered.
                MediaItemCache.replaceItems((List) filteredList.stream().filter(new FilterPredicate(7)).collect(Collectors.toList()));
            }
        }
    }

    /**
     * Only type 2 items with a non-empty path get their stabilizing mark refreshed.
     */
    public static void resolveThumbnails(MediaViewModel viewModel, List<MediaItem> mediaItems) {
        if (mediaItems == null || mediaItems.isEmpty()) {
            return;
        }
        for (MediaItem item : mediaItems) {
            if (item.getType() == 2 && !TextUtils.isEmpty(item.getPath())) {
                item.setStabilizing(StabilizeManager.getInstance().isStabilizingPending(item.getPath()));
            }
        }
    }

    public static void cacheItems(List items) {
        ItemListHolder holder;
        // The singleton is created lazily under the class lock. The list is then refilled in
        // place, so any holder of the same ArrayList sees the new contents.
        synchronized (ItemListHolder.class) {
            if (ItemListHolder.instance == null) {
                ItemListHolder created = new ItemListHolder(0);
                created.items = new ArrayList<>();
                ItemListHolder.instance = created;
            }
            holder = ItemListHolder.instance;
        }
        ArrayList heldItems = holder.items;
        heldItems.clear();
        heldItems.addAll(items);
    }

    /**
     * Null lists, null items and empty paths are skipped. Every remaining path goes to
     * StabilizeManager.scheduleStabilizedCleanup, which queues the stabilized copies among them for
     * the pending-mapping recovery.
     */
    public static void notifyMediaPaths(List<MediaItem> mediaItems) {
        if (mediaItems == null) {
            return;
        }
        List<String> mediaPaths = new ArrayList<>(mediaItems.size());
        for (MediaItem mediaItem : mediaItems) {
            if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getPath())) {
                mediaPaths.add(mediaItem.getPath());
            }
        }
        StabilizeManager.getInstance().scheduleStabilizedCleanup(mediaPaths);
    }

    public static boolean isValidMediaFile(MediaViewModel viewModel, File file) {
        // Cheap file checks run first. A name starting with "video-" is accepted even when
        // ImageFileChecker recognizes neither type, but it must still pass FileUtils.isValidImage.
        return file.isFile() && file.exists() && !MediaUtils.isIgnoredFile(file) && !MediaStabilizeUtils.isProcessing(file)
                && FileUtils.isValidImage(file, false)
                && (ImageFileChecker.isImageFile(file) || ImageFileChecker.isVideoFile(file) || file.getName().startsWith("video-"));
    }

    // Publishes a list only when the path update produced a different list instance
    public static void applyPathUpdates(MediaViewModel viewModel, Map map) {
        // A null or empty map leaves both lists untouched. imageItems is not updated by this
        // method.
        if (map != null && !map.isEmpty()) {
            androidx.lifecycle.MutableLiveData allItems = viewModel.mediaItems;
            List updatedItems = com.bumptech.glide.MediaExportHelpers.applyDurations((List) allItems.getValue(), map);
            if (updatedItems != allItems.getValue()) {
                allItems.setValue(updatedItems);
            }
            androidx.lifecycle.MutableLiveData shownItems = viewModel.filteredItems;
            List updatedShown = com.bumptech.glide.MediaExportHelpers.applyDurations((List) shownItems.getValue(), map);
            if (updatedShown != shownItems.getValue()) {
                shownItems.setValue(updatedShown);
            }
        }
    }

    public static boolean containsMediaPath(String path, List<MediaItem> items) {
        if (items == null || items.isEmpty() || TextUtils.isEmpty(path)) {
            return false;
        }
        for (MediaItem item : items) {
            // Paths are matched with ImageStampCache.isSamePath rather than equals, and null
            // entries are skipped.
            if (item != null && ImageStampCache.isSamePath(item.getPath(), path)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<MediaItem> groupByDirectory(List<MediaItem> items) {
        if (items.isEmpty()) {
            return new ArrayList<>();
        }
        // Items are grouped by their getDate value. LinkedHashMap keeps dates in first-seen order,
        // and each group keeps input order. For dates A, B, A the result is header A, item 1, item
        // 3, header B, item 2.
        Map<String, List<MediaItem>> groupedItems = (Map<String, List<MediaItem>>) items
                .stream()
                .collect(Collectors.groupingBy(MediaItem::getDate, LinkedHashMap::new, Collectors.toList()));
        ArrayList<MediaItem> data = new ArrayList<>();
        Set<Map.Entry<String, List<MediaItem>>> entries = groupedItems.entrySet();
        for (Map.Entry<String, List<MediaItem>> entry : entries) {
            String key = entry.getKey();
            List<MediaItem> groupedList = entry.getValue();
            // Each group is preceded by a header item built from the date key alone.
            data.add(new MediaItem(key));
            data.addAll(groupedList);
        }
        return data;
    }

    public static void processMediaFiles(MediaViewModel viewModel, File[] files) {
        String tag = viewModel.tag;
        StringBuilder builder = new StringBuilder("processMediaFiles: start, files.count=");
        // The count is logged as -1 for a null array before requireNonNull throws, so the log
        // still records the call.
        LogHelper.logIntWithBuilder(files == null ? -1 : files.length, tag, builder);
        Objects.requireNonNull(files, "items is null");
        // Each file's cached path is resolved, invalid files are dropped and the rest become media
        // items, newest first, then deduplicated.
        Single items = Observable.fromArray(files)
                .map(new MediaPipelineFunction(viewModel, 2))
                .filter(new MediaPipelineFunction(viewModel, 5))
                .map(new MediaPipelineFunction(viewModel, 3))
                .toSortedList(new SortComparator(22));
        items.map(new MediaPipelineFunction(viewModel, 4))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TranslationCallbacks(viewModel, 14));
    }

    /**
     * files must not be null. Every file is kept after the per-file check. An empty array
     * completes at once; otherwise the files are published to the gallery on IO and the video
     * results recorded (MediaPipelineFunction 1).
     */
    public static Completable scanFiles(MediaViewModel viewModel, File[] files) {
        List<File> tempList = new ArrayList<>();
        for (File file : files) {
            FilterOption.instance.check(file);
            tempList.add(file);
        }
        // The result is copied into a new array, so the gallery task receives the checked list and
        // not the caller's array.
        File[] fixedFiles = tempList.toArray(new File[0]);
        if (fixedFiles.length == 0) {
            return Completable.complete();
        }
        MediaGalleryPublisher publisher = viewModel.fileCache;
        BackgroundTask task = new BackgroundTask(4, publisher, fixedFiles);
        // fromCallable defers the publish until subscription, and then runs it on IO.
        // ignoreElement drops the value after doOnSuccess has recorded it.
        Single scheduled = Single.fromCallable(task).subscribeOn(Schedulers.io());
        return scheduled.doOnSuccess(new MediaPipelineFunction(viewModel, 1)).ignoreElement();
    }
}
