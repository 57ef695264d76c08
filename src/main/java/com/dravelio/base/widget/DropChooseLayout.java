/*
 * Compound view that inflates a layout holding a title text and an icon, fills both from XML
 * attributes when constructed, and lets callers replace either later; empty text is shown as a
 * fixed placeholder label.
 */
package com.dravelio.base.widget;

import app.resid.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;

public class DropChooseLayout extends RelativeLayout {

    public final TextView titleView;
    public final ImageView iconView;

    public DropChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View.inflate(context, R.layout.drop_choose_layout, this);
        titleView = findViewById(R.id.play_record_title_view);
        iconView = findViewById(R.id.drop_choose_layout_icon_view);
        // The title is read from index 1 and the icon from index 0 of this attribute set, and both
        // are taken out before the array is recycled.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.ATTR_IDS, 0, 0);
        String title = ta.getString(1);
        Drawable icon = ta.getDrawable(0);
        ta.recycle();
        titleView.setText(title);
        // Without an icon attribute, the image set in the inflated layout stays.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
    }

    public void setText(String text) {
        // This covers both null and "".
        if (TextUtils.isEmpty(text)) {
            text = "未选择";
        }
        titleView.setText(text);
    }

    public void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
    }
}
