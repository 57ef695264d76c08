package com.dravelio.glasses.device.navigation.ui;

/**
 * The navigation screen as its binding and dialogs see it: their clicks call back into activity.
 */
public final class NavigationMainRef {
    public final NavigationMainActivity activity;

    public NavigationMainRef(NavigationMainActivity activity) {
        this.activity = activity;
    }
}
