/*
 * Keeps the home display video in step with scrolling. On each scroll change it passes the scroll
 * view's vertical offset to the fragment's VideoPlayer and schedules a frame. It does nothing when
 * there is no scroll view, no player, or the player is already released.
 */
package app.home;

import android.view.View;
import android.view.ViewTreeObserver;

public final class HomeScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final HomeFragment homeFragment;

    public HomeScrollListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void onScrollChanged() {
        HomeFragment homeFragment = this.homeFragment;
        View scrollView = homeFragment.scrollView;
        if (scrollView != null) {
            VideoPlayer task = homeFragment.displayVideoTask;
            if (task != null) {
                int scrollY = scrollView.getScrollY();
                // A released player takes no more offsets or frame requests.
                if (task.released) {
                    return;
                }
                // Negative offsets, such as during overscroll, are clamped to 0, so the player
                // never gets an offset below zero.
                task.scrollOffset = Math.max(0, scrollY);
                task.scheduleFrame();
            }
        }
    }
}
