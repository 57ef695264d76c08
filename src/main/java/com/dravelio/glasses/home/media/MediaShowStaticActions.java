package com.dravelio.glasses.home.media;

import io.reactivex.rxjava3.functions.Consumer;

import app.log.AppLog;

/**
 * The media screen's error end: kind 0 logs a failed gallery publish of a scanned media file.
 * Kind 1 is the delete question's close, which has nothing left to do.
 */
public final class MediaShowStaticActions implements Consumer<Throwable>, ui.dialog.ClickHandler {
    public final int kind;

    public MediaShowStaticActions(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        AppLog.logError("MediaShowActivity", "scanMediaFile failed: " + error.getMessage());
    }

    @Override
    public void onClick() {
    }
}
