/*
 * Keeps the home screen's media list in step with local storage and with background video work.
 * requestLocalScan lets one scan run at a time and records a repeat request in pendingRescan.
 * flushPendingRescan ends the load and replays that request as a refresh. groupAndPublish merges a
 * file list into MediaItemCache, groups the items on an IO thread and hands them to a callback on
 * the main thread. publishItems and dispatchItems always run a MediaSyncTask on the main thread.
 * processVideoItems sends video paths that still need a duration through a chunked pipeline,
 * guarded by running and pendingRerun.
 */
package app.home;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import app.firmware.ota.ImageFileChecker;
import app.keepalive.DurationFormatter;
import androidx.lifecycle.LifecycleOwner;

import app.audio.record.ActionDispatcher;
import app.base.BaseViewModel;
import app.bk.BkAviTracker;
import app.callback.GroupResultCallback;
import app.dialog.DialogAction;
import app.enhance.ImageEnhanceRouter;
import app.func.ListFunction;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.media3.MediaUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;
import storage.StorageDirs;
import com.bumptech.glide.MediaExportHelpers;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.ImageStampCache;
import com.dravelio.glasses.home.media.LocalMediaScanController;
import com.dravelio.glasses.home.media.MediaIndexStore;
import com.dravelio.glasses.home.media.MediaItemCache;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import media.download.DownloadHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class HomeViewModel extends BaseViewModel {
    /**
     * Shared by every instance, so each view model gets its own number in scanKey; the third
     * instance built gets tag + "#3".
     */
    public static final AtomicInteger instanceCounter = new AtomicInteger();
    public final VersionedLiveData mediaItems = new VersionedLiveData();
    public final VersionedLiveData folderItems = new VersionedLiveData();
    public final VersionedLiveData filterItems = new VersionedLiveData();
    public final VersionedLiveData loadState = new VersionedLiveData();
    public final VersionedLiveData errorState = new VersionedLiveData();
    public final VersionedLiveData refreshState = new VersionedLiveData();
    public final VersionedLiveData emptyState = new VersionedLiveData();
    /**
     * loading and pendingRescan are read and written only inside synchronized (this) in the code
     * here.
     */
    public boolean loading = false;
    /**
     * The key that registers, requests and removes this instance's listener in
     * LocalMediaScanController, so two live view models do not replace each other's callback.
     */
    public final String scanKey = tag + "#" + instanceCounter.incrementAndGet();
    /**
     * Set from SystemClock.elapsedRealtime(), which keeps counting through wall-clock changes,
     * each time a scan request is actually sent.
     */
    public volatile long lastScanTime;
    public boolean pendingRescan = false;
    /**
     * Guarded by synchronized (this). onDestroy releases whatever is still held here.
     */
    public final LinkedHashSet<String> pendingPaths = new LinkedHashSet<>();
    public final LinkedHashSet<String> ignoredPaths = new LinkedHashSet<>();
    /**
     * running lets processVideoItems run one round at a time; pendingRerun records that a call
     * arrived while a round was active.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final AtomicBoolean pendingRerun = new AtomicBoolean(false);
    public final WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    public final MediaGalleryPublisher fileOps = new MediaGalleryPublisher(appContext);
    /**
     * Kept in a field because onCleared must pass this same instance to
     * unregisterStabilizeVideoListener.
     */
    public final MediaOperations stateListener = new MediaOperations(this, 0);

    /**
     * 注册稳像状态监听与增强结果监听。
     */
    public HomeViewModel() {
        // Both listeners are registered under the key "HomeVm". The enhance listener is not kept
        // in a field, so it can only be removed by that key.
        StabilizeManager.getInstance().setStabilizeVideoListener("HomeVm", stateListener);
        ImageEnhanceRouter.registerListener("HomeVm", new InterpolateListener(this, 0));
    }

    /**
     * 为当前列表中符合条件的视频项异步补充处理；同一时间只运行一轮，期间收到的请求记为待重跑。
     */
    public final void processVideoItems() {
        // A caller that loses the compare-and-set does no work and only leaves a rerun request
        // behind.
        if (!running.compareAndSet(false, true)) {
            pendingRerun.set(true);
            return;
        }

        List<MediaItem> m = (List<MediaItem>) mediaItems.getValue();
        // The LinkedHashSet drops duplicate paths and keeps list order, so two items that share a
        // path become one lookup.
        Set<String> pathSet = new LinkedHashSet<>();

        if (m != null) {
            for (MediaItem item : m) {
                // Only non-null items of type 2 are considered; every other item is skipped.
                if (item == null || item.getType() != 2)
                    continue;
                if (MediaExportHelpers.needsDurationLookup(item)) {
                    pathSet.add(item.getPath());
                }
            }
        }

        ArrayList<String> paths = new ArrayList<>(pathSet);

        // With nothing to look up the flag must be cleared here. Otherwise every later call would
        // fail the compare-and-set and only set pendingRerun.
        if (paths.isEmpty()) {
            running.set(false);
            return;
        }

        // concatMapSingle runs one chunk at a time and keeps chunk order, so the next chunk starts
        // only after the previous Single succeeds. Results reach MediaTaskObserver on the main
        // thread.
        Observable.fromIterable(MediaExportHelpers.splitIntoChunks(paths))
                .concatMapSingle(new DialogAction(13))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MediaTaskObserver(this));
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        List<String> currentPaths;
        // The set is copied under the lock so the release call in removePendingPaths runs outside
        // it; removePendingPaths then takes the lock again to drop the entries.
        synchronized (this) {
            currentPaths = new ArrayList<>(pendingPaths);
        }
        super.onDestroy(owner);
        removePendingPaths(currentPaths);
        ImageEnhanceRouter.unregisterListener("HomeVm");
    }

    /**
     * 结束本次加载；若加载过程中收到过新的扫描请求，则补发一次刷新请求。
     */
    public final void flushPendingRescan() {
        boolean need;
        // The flags are read and cleared in one locked block. A request that arrives after this
        // block finds loading false and starts at once, instead of being queued and lost.
        synchronized (this) {
            need = pendingRescan;
            pendingRescan = false;
            loading = false;
        }

        // A replayed request is always sent as a refresh (true), whatever flag the skipped request
        // carried.
        if (need) {
            requestLocalScan(true);
        }
    }

    /**
     * 合并媒体项后按键分组，分组结果在主线程回调中处理；无媒体项时直接发布空列表。
     *
     * @param files 待合并的媒体列表
     */
    public final void groupAndPublish(List files) {
        // The revision is read before the merge and the version after it, and both go to
        // GroupResultCallback together with the merged list.
        long revisionToken = MediaItemCache.getRevision();
        ArrayList<MediaItem> currentItems = MediaItemCache.mergeItems(files);
        long publishVersion = MediaItemCache.getVersion();
        // The empty path publishes an empty list, sends an empty path list to the stabilize
        // cleanup and ends the load, all on the calling thread.
        if (currentItems.isEmpty()) {
            AppLog.logDebug(tag, "groupBy: items empty, publish empty list");
            List<MediaItem> emptyList = Collections.emptyList();
            publishItems(emptyList);
            syncPaths(emptyList);
            flushPendingRescan();
            return;
        }

        Observable mapped = Observable.fromIterable(currentItems).map(new ActionDispatcher(24));
        DialogAction keySelector = new DialogAction(15);
        // Items are mapped, grouped by the key selector and collected into one HashMap. Because of
        // subscribeOn, this work runs on an IO thread and only the result comes back on the main
        // thread.
        Single collected = mapped.groupBy(keySelector).collectInto(new HashMap<>(), new DialogAction(16));
        ListFunction resultMapper = new ListFunction(currentItems, 8);
        collected.map(resultMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GroupResultCallback(this, revisionToken, currentItems, publishVersion, 1));
    }

    /**
     * No-op for a null or empty map. Items are published only when MediaExportHelpers.applyDurations hands back a different
     * list instance than the current one.
     */
    public static void applyUpdates(HomeViewModel viewModel, Map updates) {
        if (updates == null || updates.isEmpty()) {
            return;
        }
        List currentItems = (List) viewModel.mediaItems.getValue();
        List updatedItems = MediaExportHelpers.applyDurations(currentItems, updates);
        if (updatedItems == currentItems) {
            return;
        }
        viewModel.publishItems(updatedItems);
    }

    /**
     * 过滤掉仍在等待处理的 BK AVI 文件后，在 IO 线程把其余文件发布到图库。
     */
    public static Completable publishToGallery(HomeViewModel viewModel, File[] files) {
        ArrayList<File> publishList = new ArrayList<>();
        // Files that BkAviTracker still reports as pending are logged and left out of this
        // publish.
        for (File file : files) {
            if (BkAviTracker.INSTANCE.isPending(file)) {
                AppLog.logDebug(viewModel.tag, "skip pending BK AVI gallery publish: " + file.getAbsolutePath());
            } else {
                publishList.add(file);
            }
        }
        File[] publishFiles = publishList.toArray(new File[0]);
        // When every file was filtered out, the Completable finishes at once and no IO work is
        // scheduled.
        if (publishFiles.length == 0) {
            return Completable.complete();
        }
        MediaGalleryPublisher publisher = viewModel.fileOps;
        BackgroundTask action = new BackgroundTask(4, publisher, publishFiles);
        // The publish call runs on an IO thread. doOnSuccess has no observeOn before it, so the
        // AudioDispatcher step runs on that thread too.
        Single source = Single.fromCallable(action).subscribeOn(Schedulers.io());
        AudioDispatcher mapper = new AudioDispatcher(viewModel, 2);
        Single flatMap = source.doOnSuccess(mapper);
        // The publish result is dropped, so the caller sees only completion or the error.
        return flatMap.ignoreElement();
    }

    public final void dispatchItems(List<MediaItem> items) {
        // The cache version is read on the calling thread, before any hop to the main thread, and
        // is carried into the task.
        long taskVersion = MediaItemCache.getVersion();
        // A null list becomes an empty one. Any other list is copied, so later changes by the
        // caller do not reach the posted task.
        List<MediaItem> dispatchedItems = items == null ? Collections.emptyList() : new ArrayList<>(items);
        MediaSyncTask runnable = new MediaSyncTask(this, taskVersion, dispatchedItems, 0);
        // On the main thread the task runs at once; from any other thread it is posted, and this
        // method returns before the task has run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public final void publishItems(List<MediaItem> items) {
        // Same as dispatchItems except for the mode passed to MediaSyncTask.
        long taskVersion = MediaItemCache.getVersion();
        List<MediaItem> publishedItems = items == null ? Collections.emptyList() : new ArrayList<>(items);
        MediaSyncTask runnable = new MediaSyncTask(this, taskVersion, publishedItems, 1);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void syncPaths(List<MediaItem> items) {
        List<String> paths = new ArrayList<>(items == null ? 0 : items.size());
        // Only non-null items with a non-empty path add their path; an empty input gives an empty
        // path list for the cleanup.
        for (MediaItem item : items) {
            if (item != null && !TextUtils.isEmpty(item.getPath())) {
                paths.add(item.getPath());
            }
        }
        StabilizeManager.getInstance().scheduleStabilizedCleanup(paths);
    }

    /**
     * 若缓存中有仍存在的媒体项，先直接发布缓存列表，再挂上扫描回调。
     */
    public final boolean restoreFromCache() {
        // Cached items go through MediaIndexStore.filterExisting first; if none are left, nothing
        // is published and false tells the caller to fall back.
        List<MediaItem> cacheItems = MediaIndexStore.filterExisting(MediaItemCache.getItems());
        if (cacheItems.isEmpty()) {
            return false;
        }
        AppLog.logDebug(tag, "restoreFromCacheIfAvailable: count=" + cacheItems.size());
        publishItems(cacheItems);
        // The duration pass is started right after the cached list is handed to publishItems.
        processVideoItems();
        // The scan listener is added under the same scanKey used by requestLocalScan and removed
        // in onCleared.
        LocalMediaScanController.getInstance().addListener(scanKey, new MediaScanCallback(this, 0));
        return true;
    }

    public final void requestLocalScan(boolean isRefresh) {
        synchronized (this) {
            // A request that arrives during a load is not sent. It only sets pendingRescan, which
            // flushPendingRescan later turns into one refresh scan.
            if (loading) {
                pendingRescan = true;
                AppLog.logDebug(tag, "getLocalMediaFile: skip duplicated request while loading");
                return;
            }
            loading = true;
        }
        lastScanTime = SystemClock.elapsedRealtime();
        AppLog.logDebug(tag, "getLocalMediaFile: request scan, dir=" + StorageDirs.getDirectory() + ", fresh=" + isRefresh);
        // A new MediaScanCallback is passed on every request, always under this instance's
        // scanKey.
        LocalMediaScanController.getInstance().requestScan(scanKey, new MediaScanCallback(this, 0), isRefresh);
    }

    public final void updateMatchingItems(String sourcePath, String targetPath, boolean isEnhanced, boolean antiShake) {
        // An empty source path, or an empty or missing list, leaves the list untouched and
        // publishes nothing.
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        List<MediaItem> currentItems = (List<MediaItem>) mediaItems.getValue();
        if (currentItems == null || currentItems.isEmpty()) {
            return;
        }
        List<MediaItem> updatedItems = new ArrayList<>(currentItems.size());
        boolean changed = false;
        for (MediaItem item : currentItems) {
            // Only type 2 items whose path matches under MediaUtils.isSameMediaPath are rebuilt;
            // all other items are carried over as the same instances.
            if (item.getType() != 2 || !MediaUtils.isSameMediaPath(sourcePath, item.getPath())) {
                updatedItems.add(item);
                continue;
            }
            changed = true;
            // The path changes only for an enhanced result with a non-empty target; it is then
            // resolved beside the item's current path.
            String path = isEnhanced && !TextUtils.isEmpty(targetPath)
                    ? MediaUtils.resolveSiblingPath(item.getPath(), targetPath)
                    : item.getPath();
            // The anti-shake flag is taken from the argument only for an enhanced result;
            // otherwise the item keeps its own flag.
            boolean updatedAntiShake = isEnhanced ? antiShake : item.isAntiShake();
            updatedItems.add(new MediaItem(
                    path,
                    item.getDate(),
                    item.getDuration(),
                    item.getCreateMills(),
                    updatedAntiShake,
                    false
            ));
        }
        // With no matching item, nothing is published, so observers see no change.
        if (!changed) {
            return;
        }
        publishItems(updatedItems);
    }

    public final void removePendingPaths(List<String> paths) {
        // The release runs outside the lock; the local set is then updated under it. Paths not in
        // the set are ignored by remove.
        DownloadHolder.session.releasePendingFiles(paths);
        synchronized (this) {
            for (String path : paths) {
                pendingPaths.remove(path);
            }
        }
    }

    public static boolean containsItem(String targetPath, List<MediaItem> items) {
        // Returns false for a null or empty list, or an empty target, before any comparison.
        if (items == null || items.isEmpty() || TextUtils.isEmpty(targetPath)) {
            return false;
        }
        for (MediaItem item : items) {
            if (item == null) {
                continue;
            }
            // Paths are compared with ImageStampCache.isSamePath, not String.equals; null items
            // are skipped.
            if (ImageStampCache.isSamePath(item.getPath(), targetPath)) {
                return true;
            }
        }
        return false;
    }

    public static HashMap<String, Object> readFileMap(List<String> paths) {
        HashMap<String, Object> result = new HashMap<>(paths.size());
        for (String path : paths) {
            File file = new File(path);
            // A path that is missing or is not a regular file still gets a key, mapped to null, so
            // the map has one entry per distinct path.
            if (!file.isFile()) {
                result.put(path, null);
                continue;
            }
            // The duration read from the file, in milliseconds, is stored already formatted by
            // DurationFormatter.
            result.put(path, DurationFormatter.format(ImageFileChecker.getDurationMs(file)));
        }
        return result;
    }

    /**
     * Drops the stabilize and scan listeners here. The enhance listener is unregistered in
     * onDestroy.
     */
    @Override
    public final void onCleared() {
        StabilizeManager.getInstance().unregisterStabilizeVideoListener("HomeVm", stateListener);
        // Removing by scanKey drops whichever scan callback was last registered for this instance.
        LocalMediaScanController.getInstance().removeListener(scanKey);
        super.onCleared();
    }
}
