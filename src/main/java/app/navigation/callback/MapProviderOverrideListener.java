package app.navigation.callback;

import android.widget.RadioGroup;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.navigation.ui.NavigationSettingActivity;

import app.navigation2.MapProvider;
import app.prefs2.PrefsHolder;
import app.device.ToastUtils;

/**
 * Listens to selection changes on the map-provider radio group and persists
 * the developer override to {@link PrefsHolder} under
 * {@code nav_debug_provider_override}. Stored values are the
 * {@link MapProvider#name()} strings, or {@code "AUTO"} when neither provider is picked.
 */
public final class MapProviderOverrideListener implements RadioGroup.OnCheckedChangeListener {

    public final NavigationSettingActivity activity;

    public MapProviderOverrideListener(NavigationSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int requestCode = NavigationSettingActivity.STATE_NONE;
        MapProvider provider;
        NavigationSettingActivity activity = this.activity;
        // Any other id, including -1 when the group is cleared, maps to null and is stored as
        // "AUTO".
        if (checkedId == R.id.optionThree) {
            provider = MapProvider.GOOGLE;
        } else {
            provider = checkedId == R.id.optionOne ? MapProvider.AMAP : null;
        }
        PrefsHolder.prefs
                .putString("nav_debug_provider_override", provider == null ? "AUTO" : provider.name());
        // The toast text follows the same three-way choice as the stored value.
        ToastUtils.showToast(activity,
                provider == MapProvider.GOOGLE ? "导航测试已指定：Google地图"
                        : provider == MapProvider.AMAP ? "导航测试已指定：高德地图"
                        : "导航测试已恢复：自动识别");
    }
}
