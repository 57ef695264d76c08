/*
 * Builds a debug settings page for navigation from an inflated form: a title and confirm button, a
 * mock-navigation switch read from preferences, the current mock location interval as text, and a
 * radio group for the map provider override. Changes are handled by the attached listener objects.
 */
package com.dravelio.glasses.device.navigation.ui;

import app.databinding.InputFormBinding;

import app.glasses.BaseLifecycleActivity;

import app.location.MockLocationSource;

import app.navigation2.MapProvider;

import app.prefs2.PrefsHolder;

import app.navigation.callback.DebugSwitchListener;
import app.navigation.callback.MapProviderOverrideListener;
import app.navigation.callback.SettingClickListener;

import android.os.Bundle;

import navigation.MapProviderOverride;

public class NavigationSettingActivity extends BaseLifecycleActivity {
    public static final int STATE_NONE;
    private static final String PREF_ENABLE = "nav_debug_mock_navigation";
    public InputFormBinding binding;

    static {
        STATE_NONE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = InputFormBinding.inflate(getLayoutInflater());
        setContentView(binding.rootLayout);
        binding.topSection.titleText.setTextSize(16f);
        binding.topSection.titleText.setText("导航设置");
        binding.topSection.confirmButton.setOnClickListener(new SettingClickListener(this, 0));
        // The switch starts from the stored preference, which counts as off when it was never
        // saved.
        binding.switchEnable.setChecked(PrefsHolder.prefs.preferences.getBoolean(PREF_ENABLE, false));

        // 模拟导航调试开关
        binding.switchEnable.setOnCheckedChangeListener(new DebugSwitchListener(0));
        // 设置 Mock 间隔初始值
        binding.inputEdit.setText(String.valueOf(MockLocationSource.getMockIntervalMs()));
        binding.tvTitle.setOnClickListener(new SettingClickListener(this, 1));

        // 设置 Provider选项
        MapProvider provider = MapProviderOverride.get();
        // The radio button follows the current override: GOOGLE selects option three, AMAP option
        // one, and any other value option two.
        if (provider == MapProvider.GOOGLE) {
            binding.optionThree.setChecked(true);
        } else if (provider == MapProvider.AMAP) {
            binding.optionOne.setChecked(true);
        } else {
            binding.optionTwo.setChecked(true);
        }
        binding.optionGroup.setOnCheckedChangeListener(new MapProviderOverrideListener(this));
    }
}
