/*
 * Re-runs the entrance reveal check on every scroll change of the home scroll view, ignoring the
 * coordinates it is given.
 */
package app.home;

import android.view.View;

// 滚动监听
public final class ScrollListener implements View.OnScrollChangeListener {
    public final HomeEntranceAnimator owner;

    public ScrollListener(HomeEntranceAnimator owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollChange(View v, int x, int y, int oldX, int oldY) {
        owner.revealVisibleSections();
    }
}
