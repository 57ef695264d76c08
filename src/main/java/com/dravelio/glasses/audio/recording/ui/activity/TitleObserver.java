/*
 * Copies viewModel.titleText into the title bar's text view each time that value changes. A null
 * title is shown as an empty string, and nothing happens while titleBar is still null.
 * onSetupContent registers this callback and onDestroy removes it.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

import androidx.databinding.Observable;

import com.hjq.bar.TitleBar;

public final class TitleObserver extends Observable.OnPropertyChangedCallback {
    public final PlayRecordActivity activity;

    public TitleObserver(PlayRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPropertyChanged(Observable observer, int propertyId) {
        PlayRecordActivity activity = this.activity;
        TitleBar titleBar = activity.titleBar;
        if (titleBar != null) {
            String title = (String) activity.viewModel.titleText.mValue;
            if (title == null) {
                title = "";
            }
            titleBar.getTitleView().setText(title);
        }
    }
}
