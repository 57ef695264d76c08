/*
 * Turns each debug switch toggle into one side effect, chosen by the mode given at construction.
 * Three modes write a boolean preference, one forwards to AiConfigHelper, and any other value sets
 * keepAlive on the shared Wi-Fi connector. The new checked state is passed on directly each time,
 * so every toggle overwrites the earlier setting with the switch's current state.
 */
package app.navigation.callback;

import android.widget.CompoundButton;

import com.dravelio.glasses.device.navigation.ui.NavigationSettingActivity;
import com.dravelio.glasses.home.setting.SettingDebugActivity;

import app.binding.AiConfigHelper;
import app.prefs2.PrefsHolder;
import wifi.WifiConnectors;

/**
 * Checked-change listener for the debug switches; {@link #mode} selects the setting:
 *
 * <ul>
 *   <li>0 – persists {@code nav_debug_mock_navigation}.</li>
 *   <li>1 – {@link AiConfigHelper#setNoiseReduction}.</li>
 *   <li>2 – persists {@code debug_save_imported_original_image}.</li>
 *   <li>3 – persists {@code debug_save_imported_original_video_data}.</li>
 *   <li>other – the keep-alive switch: sets the Wi-Fi connector's keepAlive on {@link WifiConnectors#connector}.</li>
 * </ul>
 */
public final class DebugSwitchListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Fixed per instance; any value outside 0–3 falls through to the keep-alive branch.
     */
    public final int mode;

    public DebugSwitchListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0: {
                int requestCode = NavigationSettingActivity.STATE_NONE;
                PrefsHolder.prefs.putBoolean("nav_debug_mock_navigation", isChecked);
                break;
            }
            case 1: {
                int defaultValue = SettingDebugActivity.DEFAULT_STATE;
                String[] strArr = AiConfigHelper.localVoiceFirmwares;
                AiConfigHelper.setNoiseReduction(isChecked);
                break;
            }
            case 2: {
                int defaultValue = SettingDebugActivity.DEFAULT_STATE;
                PrefsHolder.prefs.putBoolean("debug_save_imported_original_image", isChecked);
                break;
            }
            case 3: {
                int defaultValue = SettingDebugActivity.DEFAULT_STATE;
                PrefsHolder.prefs.putBoolean("debug_save_imported_original_video_data", isChecked);
                break;
            }
            default: {
                int defaultValue = SettingDebugActivity.DEFAULT_STATE;
                // This writes a field on the shared connector object directly, so the change
                // reaches every user of that connector without going through preferences.
                WifiConnectors.connector.keepAlive = isChecked;
                break;
            }
        }
    }
}
