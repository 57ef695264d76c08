package app.ui.chip;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.dravelio.glasses.home.setting.SettingDebugActivity;

import wifi.WifiConnectors;

/**
 * Mode 0 forwards changes to the Chip's own listener, when one is set. Any other mode requires the
 * target to be a SettingDebugActivity.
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
            case 0:
                CompoundButton.OnCheckedChangeListener checkedChangeListenerOnCheckedChangeListener = ((Chip) callback).i;
                if (checkedChangeListenerOnCheckedChangeListener != null) {
                    checkedChangeListenerOnCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
                    break;
                }
                break;
            default:
                int defaultValue = SettingDebugActivity.DEFAULT_STATE;
                SettingDebugActivity settingDebugActivity = (SettingDebugActivity) callback;
                settingDebugActivity.getClass();
                WifiConnectors.connector.debugOptionEnabled = isChecked;
                // 8 and 0 are View.GONE and View.VISIBLE. Enabling the debug option hides the
                // options container, and disabling it shows the container again.
                settingDebugActivity.binding.optionsContainer.setVisibility(isChecked ? 8 : 0);
                break;
        }
    }
}
