/*
 * Keeps a fixed reference to a NavigationMainActivity and has no other state or behavior.
 */
package com.dravelio.glasses.device.navigation.ui;

public final class NavigationMainHolder {
    public final NavigationMainActivity activity;

    public NavigationMainHolder(NavigationMainActivity activity) {
        this.activity = activity;
    }
}
