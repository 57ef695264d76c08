/*
 * Sets bottom offsets for RecyclerView items, with the mode fixed by the constructor used. Mode 1
 * gives every item the given bottom spacing, modes 2 and 0 give it only to the last item, and mode
 * 3 gives it to every item except the last. The no-argument constructor leaves spacing at 0, so
 * mode 0 adds no visible offset.
 */
package app.ui.decor;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;

import storage.StorageDirs;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public final int mode;

    /**
     * Mode 3, with spacing taken from StorageDirs.dpToPx for 10.
     */
    public SpacingDecoration(Context context) {
        this.mode = 3;
        this.spacing = StorageDirs.dpToPx(context, 10);
    }

    public SpacingDecoration(InspirationListActivity inspirationListActivity) {
        this.mode = 2;
        this.spacing = StorageDirs.dpToPx(inspirationListActivity, 90);
    }

    public SpacingDecoration() {
        this.mode = 0;
    }

    public SpacingDecoration(int bottomSpacing) {
        this.mode = 1;
        this.spacing = bottomSpacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        switch (this.mode) {
            case 1:
                // Only the bottom edge is written here; the other sides keep whatever the rect
                // already held.
                outRect.bottom = this.spacing;
                return;
            case 2:
                recyclerView.getClass();
                if (recyclerView.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.set(0, 0, 0, this.spacing);
                    return;
                } else {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
            case 0:
                recyclerView.getClass();
                if (recyclerView.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.set(0, 0, 0, this.spacing);
                    return;
                } else {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
            default:
                recyclerView.getClass();
                // Compares against the last index, so with five items positions 0 to 3 get the
                // spacing and position 4 gets none.
                if (recyclerView.getChildAdapterPosition(view) < state.getItemCount() - 1) {
                    outRect.set(0, 0, 0, this.spacing);
                    return;
                } else {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
        }
    }
}
