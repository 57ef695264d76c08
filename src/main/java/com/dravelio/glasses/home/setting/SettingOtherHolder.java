/*
 * Wraps the settings activity; getLoaderConfig registers it as a layout binding variable.
 */
package com.dravelio.glasses.home.setting;

public final class SettingOtherHolder {
    public final SettingOtherActivity activity;

    public SettingOtherHolder(SettingOtherActivity activity) {
        this.activity = activity;
    }
}
