package com.dravelio.glasses.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.dravelio.glasses.R;

public class StickyCheckboxLayoutManager extends LinearLayoutManager {

    /**
     * Checked after every scroll and layout; while false, checkboxes keep whatever translation
     * they last received.
     */
    public boolean stickyEnabled;

    public StickyCheckboxLayoutManager(int orientation) {
        // LinearLayoutManager's constructor does not use its context.
        super(null, orientation, false);
    }

    @Override
    public final int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The scroll runs first so that row screen positions already reflect the new offset; the
        // scrolled distance is returned unchanged.
        int scrolled = super.scrollVerticallyBy(dx, recycler, state);
        if (stickyEnabled) {
            applyStickyCheckboxes();
        }
        return scrolled;
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if (stickyEnabled) {
            applyStickyCheckboxes();
        }
    }

    public final void applyStickyCheckboxes() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children that are not LinearLayouts are skipped and their checkboxes are never
            // translated.
            if (!(child instanceof LinearLayout)) continue;

            LinearLayout root = (LinearLayout) child;
            int topTitleHeight = 0;

            TextView topTitle = child.findViewById(R.id.item_title);
            if (topTitle != null && topTitle.getVisibility() == View.VISIBLE) {
                topTitleHeight = topTitle.getHeight();
            }

            // 第1个 checkbox
            CheckBox checkBox1 = child.findViewById(R.id.cb_single);
            TextView title1 = child.findViewById(R.id.title);
            stickCheckBox(root, checkBox1, topTitleHeight);

            // 第2个 checkbox
            int offset2 = topTitleHeight;
            // Offsets accumulate: a view adds its height only when visible, so hidden or absent
            // views contribute zero.
            if (title1 != null && title1.getVisibility() == View.VISIBLE) {
                offset2 += title1.getHeight();
            }
            CheckBox checkBox2 = child.findViewById(R.id.cb_multiply);
            ShapeableImageView image = child.findViewById(R.id.icon_iv);
            stickCheckBox(root, checkBox2, offset2);

            // 第3个 checkbox
            int offset3 = offset2;
            if (image != null && image.getVisibility() == View.VISIBLE) {
                offset3 += image.getHeight();
            }
            CheckBox checkBox3 = child.findViewById(R.id.cb_other);
            stickCheckBox(root, checkBox3, offset3);
        }
    }

    public static void stickCheckBox(LinearLayout root, CheckBox checkBox, int offset) {
        if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            int[] rootLocation = new int[2];
            root.getLocationOnScreen(rootLocation);
            int rootTop = rootLocation[1];
            // Push the checkbox down so it stays at least 150px below the top of the screen
            if (rootTop + offset - 150 < 0) {
                // Example: rootTop -300 and offset 50 give -400, below zero, so translation is
                // 400, putting -300 + 50 + 400 = 150 on screen.
                checkBox.setTranslationY(-rootTop - offset + 150);
            } else {
                // Resetting to zero clears an earlier shift once the row is low enough.
                checkBox.setTranslationY(0f);
            }
        }
    }
}
