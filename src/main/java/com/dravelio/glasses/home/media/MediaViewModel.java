package com.dravelio.glasses.home.media;

import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.base.BaseViewModel;
import callops.CallableResult;
import com.dravelio.base.utils.FileUtils;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import completionops.CompletedNow;
import completionops.ResultCompletion;
import consumers.GroupResultConsumer;
import media.download.DownloadHolder;
import app.enhance.ImageEnhanceRouter;
import factories.MapFactory;
import app.firmware.ota.ImageFileChecker;
import filecheck.ViewModelConsumer;
import filter.FilterOption;
import flowops.ArrayFlow;
import flowops.EmptyFlow;
import flowops.FlowStage;
import flowops.KeyedFlow;
import flowops.ListResult;
import flowops.MappedFlow;
import flowops.ReducedResult;
import app.holder.ItemListHolder;
import home.DeferredTask;
import app.home.InterpolateListener;
import app.home.MediaOperations;
import app.home.MediaScanCallback;
import lambdas.SharedFunction;
import app.live.VersionedLiveData;
import app.log.AppLog;
import logutil.LogHelper;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import mappers.ItemKeyMapper;
import app.media3.MediaUtils;
import ai.assistant.FilterPredicate;
import reactive.Completion;
import reactive.Flow;
import resultops.ChainedResult;
import resultops.MappedResult;
import resultops.ScheduledResult;
import io.reactivex.rxjava3.schedulers.Schedulers;
import state.AppState;
import storage.StorageDirs;
import support.GroupKeyFunction;
import wrappers.FunctionWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Holds the media lists for the media screen. Scans are serialized through loading and
 * pendingRefresh, both guarded by this.
 */
public class MediaViewModel extends BaseViewModel {

    /**
     * Shared across instances so each gets a distinct cacheKey, e.g. tag#1 and tag#2. Listener
     * registrations with the scan controller therefore do not replace each other.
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

    /**
     * At most one scan runs at a time. Any request made during a scan sets pendingRefresh, and one
     * follow-up scan covers all of them.
     */
    public boolean loading = false;
    public final String cacheKey = tag + "#" + COUNTER.incrementAndGet();
    public boolean pendingRefresh = false;

    /**
     * Guarded by this; unbind and removeItems touch it only under the lock.
     */
    public final LinkedHashSet<String> removedFiles = new LinkedHashSet<>();
    public final LinkedHashSet<File> pendingFiles = new LinkedHashSet<>();
    public final MediaOperations mediaListener;

    public MediaViewModel() {
        this.fileCache = new MediaGalleryPublisher(appContext);
        this.wifiManager = (WifiManager) appContext.getSystemService("wifi");
        selectedCount.observeForever(new MediaListObserver(this, 0));
        mediaListener = new MediaOperations(this, 2);
        StabilizeManager.getInstance().setStabilizeVideoListener("MediaVm", mediaListener);
        ImageEnhanceRouter.registerListener("MediaVm", new InterpolateListener(this, 3));
    }

    @Override
    public final void unbind(androidx.lifecycle.LifecycleOwner owner) {
        // A snapshot is taken under the lock, because removeItems later modifies the same set.
        List<String> removePaths;
        synchronized (this) {
            removePaths = new ArrayList<>(removedFiles);
        }
        super.unbind(owner);
        removeItems(removePaths);
        ImageEnhanceRouter.unregisterListener("MediaVm");
    }

    @Override
    public final void onCleared() {
        // Both listeners are removed by key; the enhance listener is removed in unbind instead.
        StabilizeManager.getInstance().unregisterStabilizeVideoListener("MediaVm", mediaListener);
        LocalMediaScanController.getInstance().removeListener(cacheKey);
        super.onCleared();
    }

    /**
     * loading and pendingRefresh are cleared together under the lock. At most one follow-up scan
     * is started outside it, and scanLocalMedia takes the lock itself. Because loading is already
     * false, that scan is not swallowed as a duplicate.
     */
    public final void refreshIfPending() {
        boolean triggerRefresh;
        synchronized (this) {
            triggerRefresh = pendingRefresh;
            pendingRefresh = false;
            loading = false;
        }
        if (triggerRefresh) {
            scanLocalMedia(true);
        }
    }

    public final void loadMediaGroups(List items) {
        // Revision and version are captured before the asynchronous grouping. The result consumer
        // then gets the state this request started from.
        long requestRevision = MediaItemCache.getRevision();
        ArrayList copiedItems = MediaItemCache.copyItems(items);
        long version = MediaItemCache.getVersion();
        // Empty input publishes empty lists synchronously and skips grouping. It still calls
        // refreshIfPending so the loading flag is released.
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
        KeyedFlow keyedFlow = Flow.fromIterable(copiedItems).keyBy(new ItemKeyMapper(24));
        GroupStep groupStep = new GroupStep(3);
        ReducedResult reduced = new MappedFlow(keyedFlow, groupStep, 0).reduce(new HashMap<>(), new GroupStep(4));
        GroupPublisher publisher = new GroupPublisher(0, this, copiedItems);
        // Grouping runs on the IO scheduler, the result is delivered on the main thread
        new MappedResult(reduced, publisher, 1)
                .runOn(Schedulers.io())
                .deliverOn(AndroidSchedulers.mainThread())
                .subscribe(new GroupResultConsumer(this, requestRevision, copiedItems, version, 2));
    }

    /**
     * Pending files are released first; only then are the paths dropped from removedFiles, under
     * the lock.
     */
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
            // Only type 2 items whose path matches fromPath are rebuilt. All others are kept as
            // the same instances. Without updateAntiShake, a matched item keeps its path and flag
            // but is still rebuilt with false as the last argument.
            if (item.getType() == 2 && MediaUtils.isSameMediaPath(fromPath, item.getPath())) {
                hasUpdated = true;
                String resolvedPath = updateAntiShake && !TextUtils.isEmpty(toPath)
                        ? MediaUtils.resolveSiblingPath(item.getPath(), toPath)
                        : item.getPath();
                boolean resolvedAntiShake = updateAntiShake ? isAntiShake : item.isAntiShake();
                updatedList.add(new MediaItem(
                        resolvedPath,
                        item.getTimestamp(),
                        item.getSize(),
                        item.getDuration(),
                        resolvedAntiShake,
                        false
                ));
            } else {
                updatedList.add(item);
            }
        }
        // Nothing is published unless some item matched. For mediaItems, the shared cache is
        // replaced with the filtered list as well.
        if (hasUpdated) {
            if (liveData == mediaItems) {
                MediaItemCache.replaceItems((List) updatedList.stream().filter(new FilterPredicate(8)).collect(Collectors.toList()));
            }
            liveData.postValue(updatedList);
        }
    }

    /**
     * A second request while loading does not start a scan. It only sets pendingRefresh, which
     * refreshIfPending turns into a single later scan.
     */
    public final void scanLocalMedia(boolean forceRefresh) {
        synchronized (this) {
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

    /**
     * Returns false when no cached item still exists, so the caller must scan. Otherwise the
     * listener is registered under cacheKey so later scan results still arrive; onCleared removes
     * it.
     */
    public final boolean restoreFromCacheIfAvailable() {
        List cachedItems = MediaIndexStore.filterExisting(MediaItemCache.getItems());
        if (cachedItems.isEmpty()) {
            return false;
        }
        AppLog.logDebug(tag, "restoreFromCacheIfAvailable: count=" + cachedItems.size());
        cacheItems(cachedItems);
        loadMediaGroups(cachedItems);
        LocalMediaScanController.getInstance().addListener(cacheKey, new MediaScanCallback(this, 3));
        return true;
    }

    public final void setSelectedCount(int count) {
        selectedCount.setValue(count);
    }

    /**
     * A null list leaves everything untouched. When the target is mediaItems, the shared cache is
     * replaced too.
     */
    public final void applyFilter(Set excluded, Set include, HashMap numbers, androidx.lifecycle.MutableLiveData liveData) {
        List data = (List) liveData.getValue();
        if (data != null) {
            Collection filteredList = MediaItemCache.withoutPaths(data, excluded, include);
            liveData.setValue(filteredList);
            if (liveData == mediaItems) {
                MediaItemCache.replaceItems((List) filteredList.stream().filter(new FilterPredicate(7)).collect(Collectors.toList()));
            }
        }
    }

    /**
     * Only type 2 items with a non-empty path get a stabilized path assigned.
     */
    public static void resolveThumbnails(MediaViewModel viewModel, List<MediaItem> mediaItems) {
        if (mediaItems == null || mediaItems.isEmpty()) {
            return;
        }
        for (MediaItem item : mediaItems) {
            if (item.getType() == 2 && !TextUtils.isEmpty(item.getPath())) {
                item.setStabilizedPath(StabilizeManager.getInstance().getStabilizedPath(item.getPath()));
            }
        }
    }

    /**
     * Only creation of the shared holder is under the class lock. The same list instance is then
     * cleared and refilled in place.
     */
    public static void cacheItems(List items) {
        ItemListHolder holder;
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
        items.forEach(new ListAppender(heldItems));
    }

    /**
     * Null lists, null items and empty paths are skipped. Every remaining path goes to
     * StabilizeManager.cancelPaths.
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
        StabilizeManager.getInstance().cancelPaths(mediaPaths);
    }

    /**
     * Accepts an existing regular file that is not excluded, not being stabilized and passes
     * validation. It must also be an image, a video, or named with the video- prefix.
     */
    public static boolean isValidMediaFile(MediaViewModel viewModel, File file) {
        return file.isFile() && file.exists() && !MediaUtils.isExcluded(file) && !MediaStabilizeUtils.isProcessing(file)
                && FileUtils.isValidImage(file, false)
                && (ImageFileChecker.isImageFile(file) || ImageFileChecker.isVideoFile(file) || file.getName().startsWith("video-"));
    }

    // Publishes a list only when the path update produced a different list instance
    public static void applyPathUpdates(MediaViewModel viewModel, Map map) {
        // A null or empty map leaves both lists untouched.
        if (map != null && !map.isEmpty()) {
            androidx.lifecycle.MutableLiveData allItems = viewModel.mediaItems;
            List updatedItems = com.bumptech.glide.f_2.d((List) allItems.getValue(), map);
            if (updatedItems != allItems.getValue()) {
                allItems.setValue(updatedItems);
            }
            androidx.lifecycle.MutableLiveData shownItems = viewModel.filteredItems;
            List updatedShown = com.bumptech.glide.f_2.d((List) shownItems.getValue(), map);
            if (updatedShown != shownItems.getValue()) {
                shownItems.setValue(updatedShown);
            }
        }
    }

    /**
     * False for a null or empty list or an empty path. Paths are compared through
     * ImageStampCache.isSamePath rather than equals.
     */
    public static boolean containsMediaPath(String path, List<MediaItem> items) {
        if (items == null || items.isEmpty() || TextUtils.isEmpty(path)) {
            return false;
        }
        for (MediaItem item : items) {
            if (item != null && ImageStampCache.isSamePath(item.getPath(), path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Output is flattened: each group is a header MediaItem built from the key, followed by its
     * items. Keys A with two items and B with one give A, a1, a2, B, b1.
     */
    public static ArrayList<MediaItem> groupByDirectory(List<MediaItem> items) {
        if (items.isEmpty()) {
            return new ArrayList<>();
        }
        Map<String, List<MediaItem>> groupedItems = (Map<String, List<MediaItem>>) items
                .stream()
                .collect(Collectors.groupingBy(new GroupKeyFunction(7), new MapFactory(4), Collectors.toList()));
        ArrayList<MediaItem> data = new ArrayList<>();
        Set<Map.Entry<String, List<MediaItem>>> entries = groupedItems.entrySet();
        for (Map.Entry<String, List<MediaItem>> entry : entries) {
            String key = entry.getKey();
            List<MediaItem> groupedList = entry.getValue();
            data.add(new MediaItem(key));
            data.addAll(groupedList);
        }
        return data;
    }

    public static void processMediaFiles(MediaViewModel viewModel, File[] files) {
        String tag = viewModel.tag;
        StringBuilder builder = new StringBuilder("processMediaFiles: start, files.count=");
        // The count is logged before the null check, so a null array appears as -1 in the log just
        // before requireNonNull throws.
        LogHelper.logIntWithBuilder(files == null ? -1 : files.length, tag, builder);
        Objects.requireNonNull(files, "items is null");
        Flow source;
        // The source is chosen by size: empty, single or array flow. All three feed the same step
        // chain.
        if (files.length == 0) {
            source = EmptyFlow.INSTANCE;
        } else if (files.length == 1) {
            source = Flow.just(files[0]);
        } else {
            source = new ArrayFlow(files, 1);
        }
        MediaStep firstStep = new MediaStep(viewModel, 2);
        MappedFlow fileFlow = new MappedFlow(source, firstStep, 1);
        MediaStep secondStep = new MediaStep(viewModel, 5);
        FlowStage stepFlow = new FlowStage(fileFlow, secondStep, 0);
        MediaStep thirdStep = new MediaStep(viewModel, 3);
        Flow resultFlow = new MappedFlow(stepFlow, thirdStep, 0);
        SharedFunction sharedFunction = new SharedFunction(23);
        Flow listFlow = resultFlow.toList().toFlow();
        FunctionWrapper wrapper = new FunctionWrapper(sharedFunction, 6);
        MappedFlow wrappedFlow = new MappedFlow(listFlow, wrapper, 1);
        ListResult listResult = new FlowStage(wrappedFlow).toList();
        MediaStep lastStep = new MediaStep(viewModel, 4);
        // The pipeline runs on the IO scheduler and the result is delivered on the main thread.
        new MappedResult(listResult, lastStep, 1)
                .runOn(Schedulers.io())
                .deliverOn(AndroidSchedulers.mainThread())
                .subscribe(new ViewModelConsumer(viewModel, 14));
    }

    /**
     * files must not be null. Every file is kept after the per-file check and refresh calls. An
     * empty array completes at once; otherwise publishing runs on IO before MediaStep 1.
     */
    public static Completion scanFiles(MediaViewModel viewModel, File[] files) {
        List<File> tempList = new ArrayList<>();
        for (File file : files) {
            FilterOption.instance.check(file);
            AppState.refresh();
            tempList.add(file);
        }
        File[] fixedFiles = tempList.toArray(new File[0]);
        if (fixedFiles.length == 0) {
            return CompletedNow.INSTANCE;
        }
        MediaGalleryPublisher publisher = viewModel.fileCache;
        DeferredTask task = new DeferredTask(4, publisher, fixedFiles);
        ScheduledResult scheduled = new CallableResult(task, 4).runOn(Schedulers.io());
        MediaStep step = new MediaStep(viewModel, 1);
        ChainedResult chained = new ChainedResult(1, scheduled, step);
        return new ResultCompletion(chained, 3);
    }
}
