package com.dravelio.glasses.device.navigation.ui;

import androidx.lifecycle.Observer;

public final class NavRunningObserver implements Observer {
    public final NavigationMainActivity activity;

    public NavRunningObserver(NavigationMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        // The glasses' connection state: the start button and the reconnect countdown follow it.
        Boolean running = (Boolean) value;
        activity.viewModel.connected.set(running);
        activity.updateStartButton();
        activity.updateRouteRefresh();
    }
}
