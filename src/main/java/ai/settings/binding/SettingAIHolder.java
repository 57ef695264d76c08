/*
 * Holds a settings AI activity reference for code that needs it.
 */
package ai.settings.binding;

import com.dravelio.glasses.home.ai.ui.SettingAIActivity;

public final class SettingAIHolder {
    public final SettingAIActivity activity;

    public SettingAIHolder(SettingAIActivity settingAIActivity) {
        this.activity = settingAIActivity;
    }
}
