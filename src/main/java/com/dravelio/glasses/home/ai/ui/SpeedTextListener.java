package com.dravelio.glasses.home.ai.ui;

import Z.l_2;

public final class SpeedTextListener extends l_2 {
    public final SettingAIActivity activity;

    public SpeedTextListener(SettingAIActivity settingAIActivity) {
        this.activity = settingAIActivity;
    }

    /**
     * propertyId is ignored; any change copies the current voiceDescription into valueText.
     */
    @Override
    public final void d(Z.a_2 observable, int propertyId) {
        this.activity.binding.valueText.setText((CharSequence) SettingAIActivity.viewModel.voiceDescription.b);
    }
}
