/*
 * Routes a local media scan result by type. For HomeViewModel and MediaViewModel, a non-null list
 * is processed by a BackgroundTask on the io scheduler. The result goes on the main thread to a
 * ScanResultConsumer holding the cache version, and errors go to a separate handler.
 * MediaSelectViewModel loads a deduplicated list directly, and type 1 only unregisters its
 * listener key.
 */
package app.home;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.keepalive.AppUtils;
import app.log.AppLog;
import app.scan.ScanResultConsumer;
import com.dravelio.glasses.home.media.LocalMediaScanController;
import com.dravelio.glasses.home.media.MediaItemCache;
import com.dravelio.glasses.home.media.MediaScanListener;
import com.dravelio.glasses.home.media.MediaSelectViewModel;
import com.dravelio.glasses.home.media.MediaViewModel;
import com.dravelio.glasses.home.media.MediaPipelineFunction;

import media.info.MediaItemDedupe;

import java.util.Collections;
import java.util.List;

/**
 * type selects the owner in onMediaListed and the format in formatTimestamp. It is 0 for
 * HomeViewModel, 1 for a listener key string, 2 for MediaSelectViewModel and anything else for
 * MediaViewModel.
 */
public final class MediaScanCallback implements MediaScanListener {
    public final int type;
    /**
     * Target is an Object because its class depends on type: a view model, or a String key for
     * type 1.
     */
    public final Object target;

    public MediaScanCallback(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onMediaListed(List items) {
        var context = this.target;
        switch (this.type) {
            case 0: {
                HomeViewModel scanner = (HomeViewModel) context;
                if (items == null) {
                    // A null list means the scan returned nothing. The home model then flushes any
                    // pending rescan rather than clearing lists.
                    AppLog.logError(scanner.tag, "获取本地媒体文件失败:扫描未返回结果");
                    scanner.flushPendingRescan();
                } else {
                    // The version is read here, before the background work starts, so the consumer
                    // gets the cache version from when the result arrived, not from when
                    // processing ends.
                    final long version = MediaItemCache.getVersion();
                    final BackgroundTask task = new BackgroundTask(0, scanner, items);
                    final Single observable = io.reactivex.rxjava3.core.Single.fromCallable(task)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    final ScanResultConsumer consumer = new ScanResultConsumer(scanner, version, 2);
                    final MediaFileHandler mediaFileHandler = new MediaFileHandler(scanner, 1);
                    ConsumerSingleObserver observer = new ConsumerSingleObserver(consumer, mediaFileHandler);
                    observable.subscribe(observer);
                    // The observer goes to the model's addDisposable, so the model holds it
                    // alongside its other subscriptions.
                    scanner.addDisposable(observer);
                }
                
                return;
            }
            // The default case appears before cases 1 and 2, but switch matches by value, so it
            // still catches only types other than 0, 1 and 2.
            default:
                MediaViewModel viewModel = (MediaViewModel) context;
                if (items == null) {
                    AppLog.logError(viewModel.tag, "获取本地媒体文件失败:扫描未返回结果");
                    // Unlike the home branch, a null result empties all three lists before any
                    // pending refresh runs.
                    viewModel.mediaItems.setValue(Collections.EMPTY_LIST);
                    viewModel.imageItems.setValue(Collections.EMPTY_LIST);
                    viewModel.filteredItems.setValue(Collections.EMPTY_LIST);
                    viewModel.refreshIfPending();
                } else {
                    long version = MediaItemCache.getVersion();
                    final BackgroundTask task = new BackgroundTask(7, viewModel, items);
                    final Single observable = io.reactivex.rxjava3.core.Single.fromCallable(task)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    final ScanResultConsumer consumer = new ScanResultConsumer(viewModel, version, 5);
                    final MediaPipelineFunction mediaPipelineFunction = new MediaPipelineFunction(viewModel, 0);
                    final ConsumerSingleObserver observer = new ConsumerSingleObserver(consumer, mediaPipelineFunction);
                    observable.subscribe(observer);
                    viewModel.addDisposable(observer);
                }
                
                return;
            case 1:
                final LocalMediaScanController controller = LocalMediaScanController.getInstance();
                final String listenerKey = (String) context;
                // Type 1 ignores the items and only removes its listener from the singleton
                // controller.
                controller.removeListener(listenerKey);
                return;
            case 2:
                MediaSelectViewModel selectViewModel = (MediaSelectViewModel) context;
                if (items == null) {
                    AppLog.logError(selectViewModel.tag, "查询媒体文件失败:扫描未返回结果");
                } else {
                    AppLog.logDebug(selectViewModel.tag, "onLocalMediaScanFinished: items.count=" + items.size());

                    // Duplicates are removed before loading, while the debug log above reports the
                    // count before deduplication.
                    selectViewModel.loadMediaItems(MediaItemDedupe.dedupe(items));
                }
                return;
        }
    }

    /**
     * Type 0 formats as year-month-day in the default locale, using a new SimpleDateFormat on each
     * call. Type 1 returns an empty string without formatting. Type 2 and all others defer to
     * AppUtils.formatTime.
     */
    @Override
    public final String formatTimestamp(long timeMillis) {
        String res = null;
        switch (this.type){
            case 0:
                res = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date(timeMillis));
                break;
            case 1:
                res="";
                break;
            case 2:
            default:
                res = AppUtils.formatTime(timeMillis);
                break;
        }
        return res;
    }
}
