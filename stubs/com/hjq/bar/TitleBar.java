package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/*
 * Stand-in for com.hjq:titlebar's TitleBar (not served by a registry): a bar with a left view, a
 * centred title and a right view, and the app-wide default style set at start. A layout names the
 * left view's word and the title with the library's attributes leftTitle and title.
 */
public class TitleBar extends FrameLayout {
    private static Object sDefaultStyle;
    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;
    private OnTitleBarListener mListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeftView = addText(context, Gravity.START | Gravity.CENTER_VERTICAL);
        mTitleView = addText(context, Gravity.CENTER);
        mRightView = addText(context, Gravity.END | Gravity.CENTER_VERTICAL);
        mLeftView.setText(attrText(context, attrs, "leftTitle"));
        mTitleView.setText(attrText(context, attrs, "title"));
        mRightView.setText(attrText(context, attrs, "rightTitle"));
        mLeftView.setPadding(24, 24, 24, 24);
        mLeftView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onLeftClick(this);
            }
        });
    }

    private static CharSequence attrText(Context context, AttributeSet attrs, String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attr == 0) {
            return null;
        }
        TypedArray values = context.obtainStyledAttributes(attrs, new int[] {attr});
        CharSequence text = values.getText(0);
        values.recycle();
        return text;
    }

    private TextView addText(Context context, int gravity) {
        TextView view = new TextView(context);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    /** The style every title bar made afterwards starts from. */
    public static void setDefaultStyle(Object style) {
        sDefaultStyle = style;
    }

    public TextView getLeftView() {
        return mLeftView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getRightView() {
        return mRightView;
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
        return this;
    }
}
