/*
 * Keeps one NavigationGuideActivity reference, fixed at construction, for callers in this package.
 */
package app.navigation.callback;

import com.dravelio.glasses.device.navigation.ui.NavigationGuideActivity;

public final class NavigationGuideHolder {
    public final NavigationGuideActivity activity;

    public NavigationGuideHolder(NavigationGuideActivity activity) {
        this.activity = activity;
    }
}
