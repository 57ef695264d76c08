package app.scroll;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll steps the AI history list shares.
 */
public final class ScrollHelper {
    private ScrollHelper() {
    }

    /** Jumps, without animation, to the list's last item; an empty list stays as it is. */
    public static void scrollToBottom(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }
}
