/*
 * Shows a block of text and draws a marker on each side of the line that holds the current reading
 * position. Setting the position triggers a redraw and queues scrollRunnable. A layout change
 * queues it again unless auto-scroll is suppressed. The ResumeTicket built around the parent
 * scroll view is cancelled when suppression is turned on, when the scroll view is replaced, and on
 * detach.
 */
package com.dravelio.glasses.audio.zalvalix.ui.widget;

import androidx.core.content.ContextCompat;

import app.tasks.CheckConnectedTask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;

import com.dravelio.glasses.R;
import scroll.ResumeTicket;

public class HighlightTextView extends AppCompatTextView {

    public final Drawable leftMarker;
    public final Drawable rightMarker;

    public String fullText = "";
    /**
     * A value of -1 means there is no position: onDraw skips the markers, onLayout queues nothing,
     * and setFullText restores this value.
     */
    public int readingPosition = -1;

    public ScrollView parentScrollView;

    public ResumeTicket autoScroller;

    /**
     * Only onLayout checks this flag, so setReadingPosition still queues scrollRunnable while it
     * is true.
     */
    public boolean autoScrollSuppressed;

    public final Runnable scrollRunnable = new CheckConnectedTask(this, 23);

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        leftMarker = ContextCompat.getDrawable(context, R.drawable.ic_highlight_marker_left);
        rightMarker = ContextCompat.getDrawable(context, R.drawable.ic_highlight_marker_right);
    }

    public void setFullText(String text) {
        // Null becomes empty, so the length check in setReadingPosition never fails on null, and
        // every later position is rejected.
        this.fullText = text != null ? text : "";
        this.readingPosition = -1;
        // The position is reset, so any run queued for the old text is dropped.
        removeCallbacks(scrollRunnable);
        setText(fullText);
    }

    public void setReadingPosition(int position) {
        // With 10 characters of text, 10 and -1 are rejected and 9 is accepted. Calling with 9
        // again does nothing because it is unchanged.
        if (position >= 0 && position < fullText.length() && position != readingPosition) {
            readingPosition = position;
            invalidate();
            // Removing before posting keeps at most one run of scrollRunnable in the queue.
            removeCallbacks(scrollRunnable);
            post(scrollRunnable);
        }
    }

    public void setParentScrollView(ScrollView scrollView) {
        // release the previous scroller before replacing it
        if (autoScroller != null) {
            autoScroller.cancel();
            autoScroller.target = null;
        }
        this.parentScrollView = scrollView;
        this.autoScroller = new ResumeTicket(scrollView);
    }

    public void setAutoScrollSuppressed(boolean suppressed) {
        this.autoScrollSuppressed = suppressed;
        if (suppressed) {
            removeCallbacks(scrollRunnable);
            if (autoScroller != null) {
                autoScroller.cancel();
            }
        }
    }

    public String getFullText() {
        return fullText;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (readingPosition >= 0 && layout != null) {
            // draw the markers on both sides, centred on the reading line
            int line = layout.getLineForOffset(readingPosition);
            int totalPaddingTop = getTotalPaddingTop();
            int lineBaseline = layout.getLineBaseline(line) + totalPaddingTop;
            Paint.FontMetricsInt fontMetricsInt = getPaint().getFontMetricsInt();
            // The baseline is moved to the middle of the glyphs. For example, ascent -30, descent
            // 8 and line baseline 100 give -11 + 100 = 89.
            int baseline = (fontMetricsInt.ascent + fontMetricsInt.descent) / 2 + lineBaseline;

            // The left marker sits 9dp from the left edge: 18 px at density 2.
            int offsetLeft = Math.round(9 * getResources().getDisplayMetrics().density);
            Drawable draw = leftMarker;
            int width = draw.getIntrinsicWidth();
            int height = draw.getIntrinsicHeight();
            int top = baseline - height / 2;
            draw.setBounds(offsetLeft, top, width + offsetLeft, height + top);
            draw.draw(canvas);

            // The right marker starts 30dp in from the right edge: 500 - 60 = 440 px for a 500 px
            // view at density 2.
            int offsetRight = getWidth() - Math.round(30 * getResources().getDisplayMetrics().density);
            Drawable rDraw = rightMarker;
            int rWidth = rDraw.getIntrinsicWidth();
            int rHeight = rDraw.getIntrinsicHeight();
            int rTop = baseline - rHeight / 2;
            rDraw.setBounds(offsetRight, rTop, rWidth + offsetRight, rHeight + rTop);
            rDraw.draw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A change in bounds can move lines, so the scroll is queued again, but only while a
        // position is set.
        if (changed && readingPosition >= 0 && !autoScrollSuppressed) {
            removeCallbacks(scrollRunnable);
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Dropping the queued run and the scroller's target before detaching means no queued
        // scroll outlives the view's attachment.
        removeCallbacks(scrollRunnable);
        if (autoScroller != null) {
            autoScroller.cancel();
            autoScroller.target = null;
        }
        super.onDetachedFromWindow();
    }
}
