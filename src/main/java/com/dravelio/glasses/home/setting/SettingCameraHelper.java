/*
 * Keeps the camera settings activity for callbacks that post UI work to it, and sets its
 * photoResolution field to the saved video duration's label.
 */
package com.dravelio.glasses.home.setting;

import app.keepalive.AppUtils;

public final class SettingCameraHelper {

    public final SettingCameraActivity activity;

    public SettingCameraHelper(SettingCameraActivity screen) {
        this.activity = screen;
    }

    public final void updateCameraState() {
        this.activity.viewModel.photoResolution.set(AppUtils.getDurationLabel(AppUtils.getSavedVideoDurationIndex()));
    }
}
