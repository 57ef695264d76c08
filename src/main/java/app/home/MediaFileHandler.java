package app.home;

import io.reactivex.rxjava3.functions.Consumer;

import app.log.AppLog;

/**
 * The home tab's failed media scan step (kind 1): the failure is logged and the view model runs
 * any scan asked for meanwhile, so its loading flag is released.
 */
public final class MediaFileHandler implements Consumer {
    public final HomeViewModel viewModel;
    public final int kind;

    public MediaFileHandler(HomeViewModel viewModel, int kind) {
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        Throwable error = (Throwable) value;
        AppLog.logError(viewModel.tag, "media scan processing failed: " + error.getMessage());
        viewModel.flushPendingRescan();
    }
}
