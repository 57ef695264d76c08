/*
 * Shows the about screen. It inflates the settings item layout, sets the panel title and a fixed
 * version string, and wires four click areas to AboutClickListener with tags 0 to 3, so one
 * listener class serves each area by its tag. A group is made visible only when the default
 * locale's language is Chinese. The Bluetooth manager is asked for running status each time the
 * screen is created.
 */
package com.dravelio.glasses.home.setting;

import app.debug.actions.AboutClickListener;
import app.bluetooth.BtConnectionRegistry;
import app.databinding.PanelBinding;
import app.databinding.SettingItemBinding;
import app.glasses.BaseLifecycleActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravelio.glasses.R;
import java.util.Locale;

public class AboutActivity extends BaseLifecycleActivity {
    /**
     * Both fields are static, so their values outlive any single activity instance; neither is
     * changed here.
     */
    public static int clickCount;
    public static long lastClickTime;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingItemBinding inflate = SettingItemBinding.inflate(getLayoutInflater());
        setContentView(inflate.root);
        AboutClickListener itemClickListener = new AboutClickListener(this, 0);
        inflate.icon.setOnClickListener(itemClickListener);
        PanelBinding includeLayout = inflate.bottomBar;
        AboutClickListener itemClickListenerTag = new AboutClickListener(this, 1);
        includeLayout.titleText.setTextSize(16.0f);
        includeLayout.titleText.setText(R.string.about_title);
        includeLayout.confirmButton.setOnClickListener(itemClickListenerTag);
        inflate.titleText.setText("V2.6.7_20261113");
        // Only the language code is compared, so "zh" with any region shows the group.
        if (TextUtils.equals(Locale.getDefault().getLanguage(), "zh")) {
            inflate.group.setVisibility(View.VISIBLE);
        }
        AboutClickListener itemClickListenerTag2 = new AboutClickListener(this, 2);
        inflate.rightPanel.setOnClickListener(itemClickListenerTag2);
        AboutClickListener itemClickListenerTag3 = new AboutClickListener(this, 3);
        inflate.leftPanel.setOnClickListener(itemClickListenerTag3);
        BtConnectionRegistry.manager.requestRunningStatus();
    }
}
