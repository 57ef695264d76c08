/*
 * Observes LiveData for the remove-device screen, choosing the branch from the index given at
 * construction. Index 0 passes TranslationSettings to handleUnpairState. Index 1 watches binding
 * status and, for a new matching flow, shows the unpairing state and starts a 95-second timeout.
 * Any other index maps an Integer value either to the disconnected texts with an enabled button or
 * to the unpairing state. While isUnpairing is true, that last branch ignores updates.
 */
package app.debug.actions;

import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.RemoveDeviceActivity;

import app.translation.config.BindingStatus;
import app.translation.config.TranslationSettings;

// 移除设备页 LiveData 的观察回调，按数据源区分 3 种响应（设置变化/绑定状态刷新/蓝牙开关状态）
public final class RemoveDeviceObserver implements Observer {

    public final int index;
    public final RemoveDeviceActivity activity;

    public RemoveDeviceObserver(RemoveDeviceActivity removeDeviceActivity, int i) {
        this.index = i;
        this.activity = removeDeviceActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        RemoveDeviceActivity removeDeviceActivity = this.activity;
        switch (this.index) {
            case 0:
                TranslationSettings translationSettings = (TranslationSettings) obj;
                int i = RemoveDeviceActivity.INIT_MARKER;
                removeDeviceActivity.handleUnpairState(translationSettings);
                return;
            case 1:
                BindingStatus bindingStatus = (BindingStatus) obj;
                int i2 = RemoveDeviceActivity.INIT_MARKER;
                // Only a cleanup flow (type 3) started by user removal (source 4) is acted on; null
                // and any other status are ignored.
                if (bindingStatus != null && bindingStatus.type == 3 && bindingStatus.source == 4) {
                    // Addresses are compared after stripping colons and hyphens and ignoring case,
                    // so AA:BB:CC:DD:EE:FF matches aabbccddeeff. An empty address on either side
                    // means the status is not for this screen.
                    if (TextUtils.isEmpty(removeDeviceActivity.deviceAddress) || TextUtils.isEmpty(bindingStatus.address) || !removeDeviceActivity.deviceAddress.replace(":", "").replace("-", "").trim().equalsIgnoreCase(bindingStatus.address.replace(":", "").replace("-", "").trim())) {
                        return;
                    }
                    // A flowId equal to the one already handled is a repeat delivery and is
                    // skipped, so the timeout is not restarted for the same flow.
                    if (TextUtils.equals(removeDeviceActivity.flowId, bindingStatus.flowId)) {
                        return;
                    }
                    // The flow is recorded and isUnpairing is cleared. Any pending timeout is then
                    // removed before a fresh 95000 ms one is posted, so a newer flow restarts the
                    // countdown instead of stacking a second timeout.
                    removeDeviceActivity.flowId = bindingStatus.flowId;
                    removeDeviceActivity.isUnpairing = false;
                    Handler handler = removeDeviceActivity.handler;
                    handler.removeCallbacks(removeDeviceActivity.timeoutRunnable);
                    handler.postDelayed(removeDeviceActivity.timeoutRunnable, 95000L);
                    removeDeviceActivity.showUnpairingState();
                    return;
                }
                return;
            default:
                Integer num = (Integer) obj;
                // Updates are ignored while an unpair is in progress or when the value is null.
                if (removeDeviceActivity.isUnpairing || num == null) {
                    return;
                }
                // Values 10, 11 and 13 show the disconnected texts and an enabled button whose
                // click finishes with a false result. The value 12 shows the unpairing state. Any
                // other value changes nothing.
                if (num.intValue() == 10 || num.intValue() == 13 || num.intValue() == 11) {
                    removeDeviceActivity.binding.titleText.setText(R.string.unpair_disconnected_title);
                    removeDeviceActivity.binding.subtitleText.setText(R.string.unpair_disconnected_desc);
                    removeDeviceActivity.binding.actionButton.setText(R.string.unpair_button_done);
                    removeDeviceActivity.binding.actionButton.setEnabled(true);
                    removeDeviceActivity.binding.actionButton.setOnClickListener(new RemoveDeviceClickListener(removeDeviceActivity, 0));
                    return;
                }
                if (num.intValue() == 12) {
                    removeDeviceActivity.showUnpairingState();
                    return;
                }
                return;
        }
    }
}
