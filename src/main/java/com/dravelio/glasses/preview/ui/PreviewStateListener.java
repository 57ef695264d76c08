package com.dravelio.glasses.preview.ui;

import app.listener.StatusListener;

/**
 * Keeps the activity it was created for and is set as the viewModel's errorMessage value.
 */
public final class PreviewStateListener implements StatusListener {
    public final PreviewActivity activity;

    public PreviewStateListener(PreviewActivity previewActivity) {
        this.activity = previewActivity;
    }
}
