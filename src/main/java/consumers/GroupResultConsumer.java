package consumers;

import com.dravelio.glasses.bean.GroupedMediaResult;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.MediaItemCache;
import com.dravelio.glasses.home.media.MediaViewModel;

import app.home.MediaTaskObserver;
import com.dravelio.glasses.home.media.MediaTaskCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.log.AppLog;

/**
 * The media screen's grouped lists, delivered on the main thread: all items, images and videos go
 * to mediaItems, imageItems and filteredItems. The items were copied from the cache at a revision
 * and version; a result whose cache version moved on since (a deletion replaced the cache) is
 * dropped, and only a result whose revision is unchanged replaces the cache. Either way a scan
 * asked for meanwhile runs next. A published result's videos then get their durations.
 */
public final class GroupResultConsumer implements SingleObserver {
    public final MediaViewModel viewModel;
    public final long revision;
    public final List<MediaItem> items;
    public final long version;
    public final int kind;

    public GroupResultConsumer(MediaViewModel viewModel, long revision, List<MediaItem> items, long version, int kind) {
        this.viewModel = viewModel;
        this.revision = revision;
        this.items = items;
        this.version = version;
        this.kind = kind;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        viewModel.addDisposable(disposable);
    }

    @Override
    public void onSuccess(Object value) {
        GroupedMediaResult result = (GroupedMediaResult) value;
        MediaViewModel model = viewModel;
        if (MediaItemCache.getVersion() != version) {
            AppLog.logDebug(model.tag, "groupBy: cache changed, result dropped");
            model.refreshIfPending();
            return;
        }
        if (MediaItemCache.getRevision() == revision) {
            MediaItemCache.replaceItems(items);
        }
        model.mediaItems.setValue(result.getAllItems());
        model.imageItems.setValue(result.getImageItems());
        model.filteredItems.setValue(result.getVideoItems());
        MediaViewModel.notifyMediaPaths(items);
        // The videos' durations are read from their files in batches and applied to the lists.
        LinkedHashSet<String> videoPaths = new LinkedHashSet<>();
        for (Object item : result.getVideoItems()) {
            if (com.bumptech.glide.MediaExportHelpers.needsDurationLookup((MediaItem) item)) {
                videoPaths.add(((MediaItem) item).getPath());
            }
        }
        if (!videoPaths.isEmpty()) {
            Observable.fromIterable(com.bumptech.glide.MediaExportHelpers.splitIntoChunks(new ArrayList<>(videoPaths)))
                    .concatMapSingle(new MediaTaskCallback(2))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MediaTaskObserver(model));
        }
        model.refreshIfPending();
    }

    @Override
    public void onError(Throwable error) {
        AppLog.logError(viewModel.tag, "groupBy failed: " + error.getMessage());
        viewModel.refreshIfPending();
    }
}
