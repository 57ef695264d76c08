/*
 * Keeps the search activity; onSetupContent sets one as the history adapter's host.
 */
package com.dravelio.glasses.device.navigation.ui;

public final class NavigationSearchRef {
    public final NavigationSearchActivity activity;

    public NavigationSearchRef(NavigationSearchActivity activity) {
        this.activity = activity;
    }
}
