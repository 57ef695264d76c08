/*
 * A ScrollView that stops every ancestor from intercepting touches while it can still scroll in
 * the finger's direction. Once it reaches that edge, it lets the ancestors take the gesture.
 */
package com.dravelio.glasses.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ScrollView;

public class HandoffScrollView extends ScrollView {
    public float lastTouchY;
    public final int touchSlop;

    public HandoffScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void setParentInterceptDisallowed(boolean disallowed) {
        ViewParent parent = getParent();
        while (parent != null) {
            // Walks the whole chain up to the root, not just the direct parent.
            parent.requestDisallowInterceptTouchEvent(disallowed);
            parent = parent.getParent();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                setParentInterceptDisallowed(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float currentY = event.getY();
                float dy = currentY - lastTouchY;
                // Acts only after the finger has moved at least touch slop. lastTouchY changes
                // only then, so small moves add up until they pass the threshold.
                if (Math.abs(dy) >= touchSlop) {
                    // A negative dy means the finger moves up, which scrolls the content down, so
                    // downward scrollability decides whether the ancestors are blocked.
                    if (dy < 0) {
                        setParentInterceptDisallowed(canScrollVertically(1));
                    } else {
                        setParentInterceptDisallowed(canScrollVertically(-1));
                    }
                    lastTouchY = currentY;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setParentInterceptDisallowed(false);
                break;
        }

        // Every event still reaches ScrollView, so scrolling itself works as usual.
        return super.onTouchEvent(event);
    }
}
