package app.scan;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

import app.home.HomeViewModel;
import app.log.AppLog;
import com.dravelio.glasses.home.media.MediaItemCache;
import com.dravelio.glasses.home.media.MediaViewModel;

/**
 * The prepared result of a local media scan, with the cache version captured when the scan
 * returned. A result is dropped when the cache changed meanwhile, and the owner then runs any
 * scan asked for in between; otherwise the items are grouped and published (kind 2 the home tab's
 * view model, any other kind the media screen's).
 */
public final class ScanResultConsumer implements Consumer {
    public final Object owner;
    public final long version;
    public final int kind;

    public ScanResultConsumer(Object owner, long version, int kind) {
        this.owner = owner;
        this.version = version;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        List items = (List) value;
        boolean stale = MediaItemCache.getVersion() != version;
        switch (kind) {
            case 2: {
                HomeViewModel viewModel = (HomeViewModel) owner;
                if (stale) {
                    AppLog.logDebug(viewModel.tag, "scan: cache changed, result dropped");
                    viewModel.flushPendingRescan();
                    return;
                }
                viewModel.groupAndPublish(items);
                return;
            }
            default: {
                MediaViewModel viewModel = (MediaViewModel) owner;
                if (stale) {
                    AppLog.logDebug(viewModel.tag, "scan: cache changed, result dropped");
                    viewModel.refreshIfPending();
                    return;
                }
                viewModel.loadMediaGroups(items);
            }
        }
    }
}
