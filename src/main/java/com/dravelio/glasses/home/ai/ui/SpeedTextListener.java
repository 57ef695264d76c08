/*
 * Copies the view model's voiceDescription into the screen's valueText whenever that field reports
 * a change.
 */
package com.dravelio.glasses.home.ai.ui;

import androidx.databinding.Observable;

public final class SpeedTextListener extends Observable.OnPropertyChangedCallback {
    public final SettingAIActivity activity;

    public SpeedTextListener(SettingAIActivity settingAIActivity) {
        this.activity = settingAIActivity;
    }

    @Override
    public final void onPropertyChanged(Observable observable, int propertyId) {
        // Reads the static SettingAIActivity.viewModel rather than the observable passed in, so it
        // shows the value held by the latest view model.
        this.activity.binding.valueText.setText((CharSequence) SettingAIActivity.viewModel.voiceDescription.mValue);
    }
}
