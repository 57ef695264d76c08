/*
 * Mirrors the preview screen's isSelected value into the UI. The title text is activated when the
 * item is selected, and the index label shows the activity's selectIndex or becomes empty.
 */
package com.dravelio.glasses.home.media.inspiration.ui;

import androidx.databinding.Observable;

public final class InspirationPreviewSelectionObserver extends Observable.OnPropertyChangedCallback {

    public final InspirationSelectImagePreviewActivity activity;

    public InspirationPreviewSelectionObserver(InspirationSelectImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPropertyChanged(Observable observable, int propId) {
        InspirationSelectImagePreviewActivity previewActivity = this.activity;
        // Null counts as not selected. With selectIndex 2 the label reads 2; with the intent
        // default of -1 it would read -1.
        boolean isSelected =
                Boolean.TRUE.equals(
                        previewActivity.viewModel.isSelected.mValue);
        previewActivity.binding
                .titleText.setActivated(isSelected);
        previewActivity.viewModel.selectIndexText
                .set(isSelected ?
                        String.valueOf(previewActivity.selectIndex) :
                        "");
    }
}
