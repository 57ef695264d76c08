/*
 * Holds the preview activity; onSetupContent stores one in the view model's errorMessage.
 */
package com.dravelio.glasses.preview.ui;

public final class PreviewStateListener {
    public final PreviewActivity activity;

    public PreviewStateListener(PreviewActivity previewActivity) {
        this.activity = previewActivity;
    }
}
