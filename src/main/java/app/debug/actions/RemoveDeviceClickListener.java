/*
 * Click handler for the remove-device screen. Index 1 finishes the activity through
 * finishWithResult(true), while 0 and any other index call finishWithResult(false).
 * RemoveDeviceObserver installs index 0 on the action button when it shows the disconnected texts,
 * so that button closes with a false result.
 */
package app.debug.actions;

import android.view.View;

import com.dravelio.glasses.home.setting.RemoveDeviceActivity;

// 移除设备页点击回调，按类型以不同参数结束页面（类型 1 为 true，其余为 false）
public final class RemoveDeviceClickListener implements View.OnClickListener {

    public final int index;
    public final RemoveDeviceActivity activity;

    public RemoveDeviceClickListener(RemoveDeviceActivity removeDeviceActivity, int i) {
        this.index = i;
        this.activity = removeDeviceActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RemoveDeviceActivity removeDeviceActivity = this.activity;
        switch (this.index) {
            case 0:
                int i = RemoveDeviceActivity.INIT_MARKER;
                removeDeviceActivity.finishWithResult(false);
                return;
            case 1:
                int i2 = RemoveDeviceActivity.INIT_MARKER;
                removeDeviceActivity.finishWithResult(true);
                return;
            default:
                int i3 = RemoveDeviceActivity.INIT_MARKER;
                removeDeviceActivity.finishWithResult(false);
                return;
        }
    }
}
