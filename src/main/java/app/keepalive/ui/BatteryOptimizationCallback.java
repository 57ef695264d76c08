/*
 * Serves one keep-alive guide fragment in three roles. As a click handler it raises the fragment's
 * checkBatteryOnResume flag and opens the system request to ignore battery optimizations for this
 * package. As a PermissionX forward-to-settings callback it opens the app details settings page.
 * As an explain-reason callback it only shows a permission-denied toast.
 */
package app.keepalive.ui;

import app.device.ToastUtils;
import app.keepalive.KeepAliveHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.dravelio.glasses.R;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import com.dravelio.glasses.home.setting.keepalive.KeepAliveGuideFragment;

import java.util.List;

import ui.dialog.ClickHandler;

/**
 * 保活引导的回调：请求忽略电池优化，权限被拒时跳转设置或提示
 */
public final class BatteryOptimizationCallback implements ClickHandler, ForwardToSettingsCallback, ExplainReasonCallback {

    public final KeepAliveGuideFragment fragment;

    public BatteryOptimizationCallback(KeepAliveGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
        KeepAliveHelper.getInstance();
        FragmentActivity activity = fragment.requireActivity();
        KeepAliveHelper.openAppDetailsSettings(activity);
    }

    @Override
    public final void onClick() {
        KeepAliveGuideFragment fragment = this.fragment;
        // The flag is raised before startActivity, so it is already set when the fragment comes
        // back from the system prompt.
        fragment.checkBatteryOnResume = true;

        KeepAliveHelper.getInstance();
        Context context = fragment.requireActivity();
        Intent intent = new Intent();
        intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        // The data URI names this app's own package (package: followed by the package name), so
        // the prompt covers only this app.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    @Override
    public final void onExplainReason(ExplainScope scope, List<String> deniedList) {
        // Neither the scope nor the denied list is used: no reason dialog is shown, and the user
        // sees only the toast.
        Context context = fragment.requireContext();
        ToastUtils.showToast(context, fragment.getString(R.string.permission_denied));
    }
}
