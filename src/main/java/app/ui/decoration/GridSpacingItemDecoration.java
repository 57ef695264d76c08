/*
 * Spaces the cells of a RecyclerView laid out by a GridLayoutManager. The horizontal gap is split
 * across spans, and the vertical gap goes above every row except the first. getItemOffsets reads
 * each item's row and column from the span-size lookup. The layout manager must be a
 * GridLayoutManager, or the cast fails.
 */
package app.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import storage.StorageDirs;

public abstract class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;
    public final int verticalSpacing;

    public GridSpacingItemDecoration(Context context, int spacing) {
        // Both gaps are given in dp and converted to pixels once here; they start out equal.
        this.spacing = StorageDirs.dpToPx(context, spacing);
        this.verticalSpacing = StorageDirs.dpToPx(context, spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed, or not yet bound, have no adapter position and keep their offsets
        // unchanged.
        if (position == RecyclerView.NO_POSITION) return;

        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

        int spanCount = layoutManager.getSpanCount();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
        int spanGroupIndex = spanSizeLookup.getSpanGroupIndex(position, spanCount);
        int spanIndex = spanSizeLookup.getSpanIndex(position, spanCount);

        outRect.top = (spanGroupIndex > 0) ? verticalSpacing : 0;
        // Each cell gives up spacing*(spanCount-1)/spanCount in total, so every cell keeps the
        // same width. Example with spacing 30px and 3 spans (10 per span): span 0 gets left 0 and
        // right 20, span 1 gets left 10 and right 10, span 2 gets left 20 and right 0. Each pair
        // of neighbouring cells adds up to 30.
        float spacingPerSpan = (float) spacing / spanCount;
        outRect.left = Math.round(spanIndex * spacingPerSpan);
        outRect.right = Math.round((spanCount - 1 - spanIndex) * spacingPerSpan);

        // Items in the last row get no bottom offset
        int itemCount = parent.getAdapter().getItemCount();
        // An empty adapter skips this check. Otherwise, comparing row indices also catches a last
        // row that is only partly filled.
        if (itemCount != 0) {
            int currentGroupIndex = spanSizeLookup.getSpanGroupIndex(position, spanCount);
            int lastGroupIndex = spanSizeLookup.getSpanGroupIndex(itemCount - 1, spanCount);
            if (currentGroupIndex == lastGroupIndex) {
                outRect.bottom = 0;
            }
        }
    }
}
