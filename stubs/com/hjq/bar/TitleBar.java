package com.hjq.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/*
 * Stand-in for com.hjq:titlebar's TitleBar (not served by a registry): a bar with a left view, a
 * centred title and a right view, and the app-wide default style set at start.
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
        mLeftView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onLeftClick(this);
            }
        });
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
