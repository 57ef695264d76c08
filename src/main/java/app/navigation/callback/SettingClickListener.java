/*
 * Handles clicks on NavigationSettingActivity, with the behaviour chosen by mode. Mode 0 finishes
 * the screen. Any other mode reads the mock location interval typed into the input field, stores
 * it, and writes back the value that MockLocationSource reports. Input that does not parse as a
 * long, or that lies outside 50 to 10000, only shows the invalid-number toast and leaves the
 * stored preference unchanged.
 */
package app.navigation.callback;

import android.content.SharedPreferences;
import android.view.View;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.navigation.ui.NavigationSettingActivity;

import app.location.MockLocationSource;
import app.prefs2.PrefsHolder;
import app.device.ToastUtils;

/**
 * Click handler for {@link NavigationSettingActivity}: mode 0 closes the screen, other
 * modes validate and save the mock location interval (50–10000 ms).
 */
public final class SettingClickListener implements View.OnClickListener {

    public final NavigationSettingActivity activity;
    public final int mode;

    public SettingClickListener(NavigationSettingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NavigationSettingActivity activity = this.activity;
        switch (mode) {
            case 0: {
                int requestCode = NavigationSettingActivity.STATE_NONE;
                activity.finish();
                break;
            }
            default: {
                long parsed;
                String rawValue = activity.binding.inputEdit.getText() == null
                        ? ""
                        : activity.binding.inputEdit.getText().toString().trim();
                try {
                    parsed = Long.parseLong(rawValue);
                } catch (NumberFormatException e) {
                    ToastUtils.showToastRes(activity, R.string.debug_invalid_number);
                    return;
                }
                // Both bounds are inclusive: 50 and 10000 are accepted, while 49 and 10001 are
                // rejected.
                if (parsed >= 50L && parsed <= 10000L) {
                    long normalized = Math.max(50L, Math.min(10000L, parsed));
                    SharedPreferences.Editor editor = PrefsHolder.prefs.editor;
                    // apply writes asynchronously, and the value is then read back through
                    // MockLocationSource so the field and the toast show what that source returns.
                    editor.putLong("mock_nav_fix_interval_ms", normalized);
                    editor.apply();
                    long actual = MockLocationSource.getMockIntervalMs();
                    activity.binding.inputEdit.setText(String.valueOf(actual));
                    ToastUtils.showToast(activity, activity.getString(R.string.debug_interval_set, actual));
                } else {
                    ToastUtils.showToastRes(activity, R.string.debug_invalid_number);
                }
                break;
            }
        }
    }

}
