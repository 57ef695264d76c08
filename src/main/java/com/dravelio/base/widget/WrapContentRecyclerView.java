/*
 * RecyclerView that ignores the height constraint from its parent and measures to its full content
 * height.
 */
package com.dravelio.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class WrapContentRecyclerView extends RecyclerView {
    public WrapContentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        // UNSPECIFIED lets the layout manager size to all items; the width spec passes through
        // unchanged.
        heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthSpec, heightSpec);
    }
}
