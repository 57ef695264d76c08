package com.dravelio.glasses.device.navigation.ui;


import androidx.databinding.Observable;
import com.dravelio.glasses.R;

/**
 * 根据播报开关刷新声音按钮
 */
public final class NavActiveCallback extends Observable.OnPropertyChangedCallback {
    public final NavigationMainActivity activity;

    public NavActiveCallback(NavigationMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPropertyChanged(Observable holder, int propertyId) {
        // A null or non-TRUE value counts as off. The icon and the selected state both follow
        // this one flag.
        boolean active = Boolean.TRUE.equals(activity.viewModel.soundEnabled.mValue);
        activity.binding.soundIcon.setImageResource(active ? R.drawable.ic_nav_sound_on : R.drawable.ic_nav_sound_off);
        activity.binding.soundButton.setSelected(active);
    }
}
