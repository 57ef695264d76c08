/*
 * Handles taps on the settings list and the ClickHandler click for a settings fragment. A list tap
 * looks up the item at the tapped position and routes by the ordinal of its PromptType. Most
 * ordinals start a settings activity with an Intent built from the fragment's context, and one
 * hands off to the fragment's firmware update flow. A null type or an unknown ordinal does
 * nothing. The ClickHandler click opens the remove-device screen.
 */
package app.debug.actions;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.ui.items.DurationItem;
import app.setting.PromptType;
import app.util4.ImageCropUtil;
import com.dravelio.glasses.device.notification.ui.NotificationActivity;
import com.dravelio.glasses.home.setting.AboutActivity;
import com.dravelio.glasses.home.setting.HelpActivity;
import com.dravelio.glasses.home.setting.SettingCameraActivity;
import com.dravelio.glasses.home.setting.SettingOtherActivity;
import com.dravelio.glasses.home.setting.keepalive.SettingKeepAliveActivity;

import ui.dialog.ClickHandler;
import view.BaseListAdapter;
import view.ViewCallback;

public final class SettingItemClickListener implements ViewCallback, ClickHandler {
    public final SettingFragment fragment;

    public SettingItemClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViewEvent(BaseListAdapter adapter, View view, int position) {
        // The adapter must hold DurationItem objects; any other item type fails this cast.
        DurationItem item = (DurationItem) adapter.getItem(position);
        PromptType type = item.type;
        if (type != null) {
            // Routing depends on the declaration order of PromptType's constants, so reordering
            // them changes which screen each list entry opens.
            switch (type.ordinal()) {
                case 0:
                    // Only this entry logs an analytics event, with a null first argument, before
                    // its screen opens.
                    ImageCropUtil.logAnalyticsEvent(null, "set_camera");
                    Intent cameraIntent = new Intent(this.fragment.requireContext(), SettingCameraActivity.class);
                    this.fragment.startActivity(cameraIntent);
                    break;
                case 1:
                    Context context = this.fragment.requireContext();
                    int defaultValue = NotificationActivity.DEFAULT_VALUE;
                    this.fragment.startActivity(new Intent(context, NotificationActivity.class));
                    break;
                case 2:
                    this.fragment.startActivity(new Intent(this.fragment.requireContext(), SettingOtherActivity.class));
                    break;
                case 3:
                    // Unlike the other entries, this one delegates to the fragment instead of
                    // starting an activity itself, and passes false.
                    this.fragment.openFirmwareUpdate(false);
                    break;
                case 4:
                    this.fragment.startActivity(new Intent(this.fragment.requireContext(), SettingKeepAliveActivity.class));
                    break;
                case 5:
                    this.fragment.startActivity(new Intent(this.fragment.requireContext(), HelpActivity.class));
                    break;
                case 6:
                    this.fragment.startActivity(new Intent(this.fragment.requireContext(), AboutActivity.class));
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onClick() {
        this.fragment.openRemoveDeviceScreen();
    }
}
