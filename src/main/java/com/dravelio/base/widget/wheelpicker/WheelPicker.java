/*
 * Draws a list as a vertical wheel and lets a drag move the selection. setData and
 * setSelectedItemPosition clamp currentItemPosition into the list and redraw. onTouchEvent adds
 * the finger's travel to dragOffset, turns whole item heights into position steps during the move,
 * and rounds the remainder on release, when the listener receives the selected element. onDraw
 * paints rows around currentItemPosition, shifted by dragOffset. Both onDraw and onMeasure take
 * their row size from itemHeight, which follows the paint's text size.
 */
package com.dravelio.base.widget.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import wheel.OnWheelItemSelectedListener;

/**
 * A vertical wheel of items: the current item sits in the middle, two neighbours show on each side
 * in a fainter colour, and dragging turns the wheel item by item.
 */
public class WheelPicker extends View {
    /**
     * Sets the measured height and the draw range: the loop in onDraw runs i from -3 to 3, so
     * seven rows are painted, and the outer two come into view while dragging.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, since setData swaps a null list for an empty one.
     */
    private List data = new ArrayList();
    private int currentItemPosition;
    /**
     * Pixels the rows are shifted from rest; during a move it stays under one item height except
     * at either end of the list.
     */
    private float dragOffset;
    private float lastTouchY;
    private OnWheelItemSelectedListener onItemSelectedListener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 18 scaled pixels: at a scaledDensity of 2 the text size is 36 px, and each row is 72 px.
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        setSelectedItemPosition(currentItemPosition);
    }

    public List getData() {
        return data;
    }

    /** Moves the wheel to position, kept within the data. */
    public void setSelectedItemPosition(int position) {
        // For example, position 7 with 5 items gives min(7, 4) = 4. An empty list gives max(0, -1)
        // = 0, a position with no item, so onDraw and the release handler check the size before
        // reading.
        currentItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        dragOffset = 0;
        invalidate();
    }

    /** The wheel has no scroll animation: it moves to position at once either way. */
    public void setSelectedItemPosition(int position, boolean animated) {
        setSelectedItemPosition(position);
    }

    /** Told of the item the wheel settles on after a drag. */
    public void setOnItemSelectedListener(OnWheelItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    private float itemHeight() {
        // Two text sizes per row; onMeasure, onDraw and the drag thresholds all use it.
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows plus padding, for example 360 px for 72 px rows; resolveSize lets the parent's
        // spec cap or fix it.
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        // Ascent is negative and descent positive, so this offset centres the glyphs on y rather
        // than on the baseline.
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int position = currentItemPosition + i;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + dragOffset;
            // Only the centre row at rest is black; while any drag offset remains, every row is
            // grey.
            paint.setColor(i == 0 && dragOffset == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f, y + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Keeps ancestors from taking over the gesture once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                float itemHeight = itemHeight();
                // Each full item of drag turns the wheel by one; dragging down shows earlier items.
                while (dragOffset >= itemHeight && currentItemPosition > 0) {
                    currentItemPosition--;
                    dragOffset -= itemHeight;
                }
                // At the first or last item these loops stop, so dragOffset can pass a whole item
                // there. Elsewhere an offset of -150 with 72 px rows steps forward twice, leaving
                // -6.
                while (dragOffset <= -itemHeight && currentItemPosition < data.size() - 1) {
                    currentItemPosition++;
                    dragOffset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearest item.
                if (dragOffset > itemHeight() / 2 && currentItemPosition > 0) {
                    // Half an item is the threshold: with 72 px rows, an offset of 40 steps back
                    // one item, while 30 stays put.
                    currentItemPosition--;
                } else if (dragOffset < -itemHeight() / 2 && currentItemPosition < data.size() - 1) {
                    currentItemPosition++;
                }
                dragOffset = 0;
                invalidate();
                // Fires on every release or cancel, even when the position did not change, and
                // passes the element rather than its index.
                if (onItemSelectedListener != null && !data.isEmpty()) {
                    onItemSelectedListener.onItemSelected(data.get(currentItemPosition));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
