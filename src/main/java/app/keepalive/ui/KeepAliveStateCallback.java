/*
 * Asks for fine location through PermissionX when clicked, and sets the item's enabledState to
 * true once it is granted. onClick builds the request and sends the forward-to-settings and
 * explain-reason steps to two new BatteryOptimizationCallback objects for the same fragment. The
 * final result goes to a fresh KeepAliveStateCallback that holds the same fragment and item, and
 * its onResult either sets the state or shows a denied toast.
 */
package app.keepalive.ui;

import app.device.ToastUtils;

import com.dravelio.glasses.R;
import com.permissionx.guolindev.callback.RequestCallback;

import com.dravelio.glasses.home.setting.keepalive.KeepAliveGuideFragment;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveViewModel.KeepAliveItem;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

import ui.dialog.ClickHandler;

import java.util.List;

/**
 * 保活引导的权限回调：请求定位权限，授权后更新开关状态
 */
public final class KeepAliveStateCallback implements ClickHandler, RequestCallback {
    public final KeepAliveGuideFragment fragment;
    public final KeepAliveItem viewModel;

    public KeepAliveStateCallback(KeepAliveGuideFragment fragment, KeepAliveItem viewModel) {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick() {
        KeepAliveGuideFragment fragment = this.fragment;
        PermissionBuilder request = PermissionX.init(fragment).permissions("android.permission.ACCESS_FINE_LOCATION");
        request.onForwardToSettings(new BatteryOptimizationCallback(fragment));
        request.onExplainRequestReason(new BatteryOptimizationCallback(fragment));
        // A new instance receives the result rather than this one. It holds the same fields, so it
        // behaves the same way.
        request.request(new KeepAliveStateCallback(fragment, viewModel));
    }

    @Override
    public final void onResult(boolean succeed, List<String> grantedList, List<String> deniedList) {
        KeepAliveGuideFragment fragment = this.fragment;
        // PermissionX passes true only when every requested permission is granted, which here
        // means the single location permission.
        if (succeed) {
            viewModel.enabledState.set(Boolean.TRUE);
        } else {
            ToastUtils.showToast(fragment.requireContext(), fragment.getString(R.string.permission_denied));
        }
    }
}
