/*
 * Receives the results of the debug screen's background jobs on the main thread. The action index
 * pairs each instance with one job outcome: 0 and 1 handle success and failure of the stabilize
 * counter reset, and 2 and any higher value handle success and failure of the original media
 * export. Both export handlers clear pendingAction and re-enable the export button, so a new
 * export is possible after either outcome.
 */
package app.debug.actions;

import app.log.AppLog;

import app.device.ToastUtils;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.SettingDebugActivity;

import java.io.File;
import java.util.Optional;

public final class DebugConsumer implements app.func.Callback {

    /**
     * Chosen when the consumer is built and decides how accept casts its argument: an Integer for
     * 0, a Throwable for 1 and above 2, an Optional for 2.
     */
    public final int action;

    public final SettingDebugActivity activity;

    public DebugConsumer(SettingDebugActivity settingDebugActivity, int action) {
        this.action = action;
        this.activity = settingDebugActivity;
    }

    @Override
    public final void accept(Object obj) {
        SettingDebugActivity settingDebugActivity = this.activity;
        switch (this.action) {
            case 0:
                int defaultValue = SettingDebugActivity.DEFAULT_STATE;
                // The reset count is formatted into the debug_reset_count string resource.
                ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_reset_count, new Object[]{(Integer) obj}));
                break;
            case 1:
                int defaultValue2 = SettingDebugActivity.DEFAULT_STATE;
                AppLog.logTrace("Reset stabilize retry counters failed: " + ((Throwable) obj).getClass().getSimpleName());
                ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_reset_failed));
                break;
            case 2:
                Optional optional = (Optional) obj;
                // The busy flag is cleared and the button re-enabled before sharing, so a share
                // that throws still leaves the screen usable.
                settingDebugActivity.pendingAction = false;
                settingDebugActivity.binding.btnExportOriginalMedia.setEnabled(true);
                // An empty Optional means the exporter produced no file, and the user sees the
                // nothing-exported toast.
                if (!optional.isPresent()) {
                    ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_nothing_exported));
                } else {
                    try {
                        settingDebugActivity.shareFile((File) optional.get(), settingDebugActivity.getString(R.string.debug_share_log));
                    } catch (RuntimeException e) {
                        ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_export_failed));
                    }
                }
                break;
            default:
                Throwable th = (Throwable) obj;
                settingDebugActivity.pendingAction = false;
                settingDebugActivity.binding.btnExportOriginalMedia.setEnabled(true);
                // Only the exception's class name is logged, not its message.
                AppLog.logTrace("Original media export failed: " + th.getClass().getSimpleName());
                ToastUtils.showToast(settingDebugActivity, settingDebugActivity.getString(R.string.debug_export_failed));
                break;
        }
    }
}
