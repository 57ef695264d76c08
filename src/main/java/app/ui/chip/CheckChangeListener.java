package app.ui.chip;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.dravelio.glasses.home.setting.SettingDebugActivity;

import wifi.WifiConnectors;

/**
 * The target must be a SettingDebugActivity (material Chip's own listener forwarding, mode 0, is in
 * CheckChangeListenerLibraryInternals).
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public CheckChangeListener(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        KeyEvent.Callback callback = this.target;
        switch (this.mode) {
            default:
                int defaultValue = SettingDebugActivity.DEFAULT_STATE;
                SettingDebugActivity settingDebugActivity = (SettingDebugActivity) callback;
                settingDebugActivity.getClass();
                WifiConnectors.connector.sdkFlag = isChecked;
                // Enabling the debug option hides the
                // Wi-Fi transfer section (as the screen sets it at start), and disabling it shows it again.
                settingDebugActivity.binding.wifiTransferSection.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                break;
        }
    }
}
