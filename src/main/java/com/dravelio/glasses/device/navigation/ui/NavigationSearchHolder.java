/*
 * Keeps the search activity; getLoaderConfig stores one under binding variable key 7.
 */
package com.dravelio.glasses.device.navigation.ui;

public final class NavigationSearchHolder {
    public final NavigationSearchActivity activity;

    public NavigationSearchHolder(NavigationSearchActivity activity) {
        this.activity = activity;
    }
}
