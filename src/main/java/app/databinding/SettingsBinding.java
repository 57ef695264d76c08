/*
 * Base class for the data binding of the settings layout. It exposes four switches, two step
 * progress bars, a level text and an included panel binding. It also holds two variables, listener
 * and settingHolder, for a subclass to bind. The instance comes from
 * ViewDataBinding.inflateInternal with no parent and no component.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.SettingOtherActivity;
import com.dravelio.glasses.home.setting.SettingOtherHolder;
import com.dravelio.glasses.widget.StepProgressBar;

public abstract class SettingsBinding extends ViewDataBinding {
    public final SwitchCompat aiVoiceWakeUpSwitch;
    public final StepProgressBar brightnessProgress;
    public final SwitchCompat deviceSwitch;
    public final TextView levelText;
    /**
     * Not set in this class, so it stays null until assigned elsewhere.
     */
    public SettingOtherActivity.SettingViewModel listener;
    public final PanelBinding panel;
    /**
     * Not set in this class, so it stays null until assigned elsewhere.
     */
    public SettingOtherHolder settingHolder;
    public final StepProgressBar volumeProgress;
    public final SwitchCompat wearDetectionSwitch;
    /**
     * Bound from the last constructor argument, which comes after brightnessProgress.
     */
    public final SwitchCompat palmSwitch;

    public static SettingsBinding inflate(LayoutInflater inflater) {
        // The static read forces DataBindingUtil to be initialized before inflation.
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (SettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.settings, null, false, null);
    }

    /**
     * Parameter order differs from field order. The first StepProgressBar is volumeProgress and the
     * last is brightnessProgress. Swapping them compiles but binds the wrong bar.
     */
    public SettingsBinding(DataBindingComponent dataBindingComponent, View view, StepProgressBar stepProgressBar, SwitchCompat switchCompat, SwitchCompat switchCompat2, SwitchCompat switchCompat3, PanelBinding panelBinding, TextView textView, StepProgressBar stepProgressBar2, SwitchCompat palmSwitch) {
        super(16, view, dataBindingComponent);
        this.volumeProgress = stepProgressBar;
        this.aiVoiceWakeUpSwitch = switchCompat;
        this.wearDetectionSwitch = switchCompat2;
        this.deviceSwitch = switchCompat3;
        this.panel = panelBinding;
        this.levelText = textView;
        this.brightnessProgress = stepProgressBar2;
        this.palmSwitch = palmSwitch;
    }
}
