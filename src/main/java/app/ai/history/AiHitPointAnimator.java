package app.ai.history;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Follows the AI history list's scrolling: atBottom holds while the list shows its end, so new
 * history scrolls into view only when the user has not scrolled back to read older entries.
 */
public final class AiHitPointAnimator extends RecyclerView.OnScrollListener {
    /** True until the user scrolls away from the end of the list. */
    public boolean atBottom = true;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            atBottom = !recyclerView.canScrollVertically(1);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A drag upwards leaves the end at once; reaching it again is seen when scrolling settles.
        if (dy < 0 && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
            atBottom = false;
        }
    }
}
