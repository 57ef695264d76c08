package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.binding3.ViewBindings;

import com.dravelio.glasses.R;

/**
 * The debug settings screen's views: the title bar, the device section (status, battery, wear
 * state, connect, refresh, reset), the transfer switches, the log buttons and the navigation test.
 */
public final class ActivitySettingDebugBinding {
    public final LinearLayout rootView;
    public final PanelBinding toolbar;
    public final LinearLayout debugSection;
    public final LinearLayout logSection;
    public final LinearLayout navigationSection;
    public final LinearLayout wifiTransferSection;
    public final SwitchCompat wifiSwitch;
    public final SwitchCompat voiceSwitch;
    public final SwitchCompat videoSwitch;
    public final SwitchCompat keepAliveSwitch;
    public final SwitchCompat imageSwitch;
    public final Button connectButton;
    public final Button refreshButton;
    public final Button wearStateButton;
    public final Button resetButton;
    public final Button requestLogButton;
    public final Button deviceLogButton;
    public final Button shareLogButton;
    public final Button clearLogButton;
    public final Button shareButton;
    public final Button copyButton;
    public final Button cancelButton;
    public final Button navButton;
    public final Button btnLocate;
    public final Button btnExportOriginalMedia;
    public final TextView statusText;
    public final TextView batteryText;
    public final TextView wearStatusText;

    private ActivitySettingDebugBinding(LinearLayout rootView, PanelBinding toolbar, LinearLayout debugSection, LinearLayout logSection, LinearLayout navigationSection, LinearLayout wifiTransferSection, SwitchCompat wifiSwitch, SwitchCompat voiceSwitch, SwitchCompat videoSwitch, SwitchCompat keepAliveSwitch, SwitchCompat imageSwitch, Button connectButton, Button refreshButton, Button wearStateButton, Button resetButton, Button requestLogButton, Button deviceLogButton, Button shareLogButton, Button clearLogButton, Button shareButton, Button copyButton, Button cancelButton, Button navButton, Button btnLocate, Button btnExportOriginalMedia, TextView statusText, TextView batteryText, TextView wearStatusText) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.debugSection = debugSection;
        this.logSection = logSection;
        this.navigationSection = navigationSection;
        this.wifiTransferSection = wifiTransferSection;
        this.wifiSwitch = wifiSwitch;
        this.voiceSwitch = voiceSwitch;
        this.videoSwitch = videoSwitch;
        this.keepAliveSwitch = keepAliveSwitch;
        this.imageSwitch = imageSwitch;
        this.connectButton = connectButton;
        this.refreshButton = refreshButton;
        this.wearStateButton = wearStateButton;
        this.resetButton = resetButton;
        this.requestLogButton = requestLogButton;
        this.deviceLogButton = deviceLogButton;
        this.shareLogButton = shareLogButton;
        this.clearLogButton = clearLogButton;
        this.shareButton = shareButton;
        this.copyButton = copyButton;
        this.cancelButton = cancelButton;
        this.navButton = navButton;
        this.btnLocate = btnLocate;
        this.btnExportOriginalMedia = btnExportOriginalMedia;
        this.statusText = statusText;
        this.batteryText = batteryText;
        this.wearStatusText = wearStatusText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivitySettingDebugBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_setting_debug, null, false);
        PanelBinding toolbar = PanelBinding.bind(find(root, R.id.setting_debug_toolbar));
        LinearLayout debugSection = find(root, R.id.setting_debug_debug_section);
        LinearLayout logSection = find(root, R.id.setting_debug_log_section);
        LinearLayout navigationSection = find(root, R.id.setting_debug_navigation_section);
        LinearLayout wifiTransferSection = find(root, R.id.setting_debug_wifi_transfer_section);
        SwitchCompat wifiSwitch = find(root, R.id.setting_debug_wifi_switch);
        SwitchCompat voiceSwitch = find(root, R.id.setting_debug_voice_switch);
        SwitchCompat videoSwitch = find(root, R.id.setting_debug_video_switch);
        SwitchCompat keepAliveSwitch = find(root, R.id.setting_debug_keep_alive_switch);
        SwitchCompat imageSwitch = find(root, R.id.setting_debug_image_switch);
        Button connectButton = find(root, R.id.setting_debug_connect_button);
        Button refreshButton = find(root, R.id.setting_debug_refresh_button);
        Button wearStateButton = find(root, R.id.setting_debug_wear_state_button);
        Button resetButton = find(root, R.id.setting_debug_reset_button);
        Button requestLogButton = find(root, R.id.setting_debug_request_log_button);
        // The export button: its tap exports the original media and turns it off until the export ends.
        Button deviceLogButton = find(root, R.id.setting_debug_btn_export_original_media);
        Button shareLogButton = find(root, R.id.setting_debug_share_log_button);
        Button clearLogButton = find(root, R.id.setting_debug_clear_log_button);
        Button shareButton = find(root, R.id.setting_debug_share_button);
        Button copyButton = find(root, R.id.setting_debug_copy_button);
        Button cancelButton = find(root, R.id.setting_debug_cancel_button);
        Button navButton = find(root, R.id.setting_debug_nav_button);
        Button btnLocate = find(root, R.id.setting_debug_btn_locate);
        Button btnExportOriginalMedia = find(root, R.id.setting_debug_btn_export_original_media);
        TextView statusText = find(root, R.id.setting_debug_status_text);
        TextView batteryText = find(root, R.id.setting_debug_battery_text);
        TextView wearStatusText = find(root, R.id.setting_debug_wear_status_text);
        return new ActivitySettingDebugBinding((LinearLayout) root, toolbar, debugSection, logSection, navigationSection, wifiTransferSection, wifiSwitch, voiceSwitch, videoSwitch, keepAliveSwitch, imageSwitch, connectButton, refreshButton, wearStateButton, resetButton, requestLogButton, deviceLogButton, shareLogButton, clearLogButton, shareButton, copyButton, cancelButton, navButton, btnLocate, btnExportOriginalMedia, statusText, batteryText, wearStatusText);
    }

    /** The view with the given id under root; a missing one is reported by its name. */
    private static <T extends View> T find(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
