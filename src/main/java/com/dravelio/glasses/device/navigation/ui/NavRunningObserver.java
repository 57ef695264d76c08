package com.dravelio.glasses.device.navigation.ui;

import androidx.lifecycle.Observer;

public final class NavRunningObserver implements Observer {
    public final NavigationMainActivity activity;

    public NavRunningObserver(NavigationMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        Boolean running = (Boolean) value;
        activity.viewModel.navRunning.setValue(running);
        activity.updateState();
        activity.updateViews();
    }
}
