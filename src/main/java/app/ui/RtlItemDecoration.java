/*
 * Reuses the grid spacing offsets from the parent decoration and swaps them horizontally when the
 * view is laid out right to left.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.decoration.GridSpacingItemDecoration;

public final class RtlItemDecoration extends GridSpacingItemDecoration {

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Mirror horizontal offsets in right-to-left layouts.
        if (view.getResources().getConfiguration().getLayoutDirection() == 1) {
            // Layout direction 1 is right-to-left, so a computed left 8 and right 0 become left 0
            // and right 8.
            int left = outRect.left;
            outRect.left = outRect.right;
            outRect.right = left;
        }
    }

    public RtlItemDecoration(Context context, int i) {
        super(context, i);
    }
}
