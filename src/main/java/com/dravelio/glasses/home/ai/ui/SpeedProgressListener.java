/*
 * Progress-change listener registered on the speed slider by SettingAIActivity, holding a
 * reference to that activity.
 */
package com.dravelio.glasses.home.ai.ui;

import slider.ProgressChangeListener;

public final class SpeedProgressListener implements ProgressChangeListener {
    public final SettingAIActivity activity;

    public SpeedProgressListener(SettingAIActivity settingAIActivity) {
        this.activity = settingAIActivity;
    }
}
