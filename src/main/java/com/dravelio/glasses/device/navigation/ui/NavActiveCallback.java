package com.dravelio.glasses.device.navigation.ui;


import androidx.databinding.Observable;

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
        activity.binding.soundIcon.setImageResource(active ? 2131232830 : 2131232831);
        activity.binding.soundButton.setSelected(active);
    }
}
