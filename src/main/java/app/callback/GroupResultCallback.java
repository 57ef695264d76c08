package app.callback;

import app.home.HomeViewModel;
import app.log.AppLog;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.MediaItemCache;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import java.util.List;

/**
 * The home screen's grouped media list, delivered on the main thread (kind 1). The items were
 * merged from the cache at a revision and version; a result whose cache version moved on since (a
 * deletion replaced the cache) is dropped. Otherwise it is published (publishItems merges it into
 * the cache) and its paths go to the stabilized cleanup. Either way the load ends and a scan asked
 * for meanwhile runs next.
 */
public final class GroupResultCallback implements SingleObserver {
    public final HomeViewModel viewModel;
    public final long revision;
    public final List<MediaItem> items;
    public final long version;
    public final int kind;

    public GroupResultCallback(HomeViewModel viewModel, long revision, List<MediaItem> items, long version, int kind) {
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
        List<MediaItem> result = (List<MediaItem>) value;
        HomeViewModel model = viewModel;
        if (MediaItemCache.getVersion() != version) {
            AppLog.logDebug(model.tag, "groupBy: cache changed, result dropped");
            model.flushPendingRescan();
            return;
        }
        model.publishItems(result);
        HomeViewModel.syncPaths(result);
        model.flushPendingRescan();
    }

    @Override
    public void onError(Throwable error) {
        AppLog.logError(viewModel.tag, "groupBy failed: " + error.getMessage());
        viewModel.flushPendingRescan();
    }
}
