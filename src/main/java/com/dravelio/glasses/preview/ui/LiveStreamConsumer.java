/*
 * Callback that casts each received value to Long, which throws for any other type, then sets the
 * preview activity's streamRequested to true.
 */
package com.dravelio.glasses.preview.ui;

import app.func.Callback;

public final class LiveStreamConsumer implements Callback {
    public final PreviewActivity activity;

    public LiveStreamConsumer(PreviewActivity previewActivity) {
        this.activity = previewActivity;
    }

    @Override
    public final void accept(Object obj) {
        Long tick = (Long) obj;
        this.activity.viewModel.streamRequested.set(Boolean.TRUE);
    }
}
