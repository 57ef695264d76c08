/*
 * Draws up to three filled circles in the current text color as a waiting indicator, with a
 * main-thread handler posting dotsTicker every 500 ms. The animating flag gates both drawing and
 * scheduling: startAnimation posts the ticker only while animating is true and the view is
 * attached, stopAnimation clears the flag and queued ticks, and detaching drops queued ticks.
 * Since startAnimation never sets animating itself, the flag must already be true for the dots to
 * appear.
 */
package com.dravelio.glasses.home.ai.widget;

import app.task.TaskRunnable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 简单等待指示器：
 * 直接画 1~3 个点，不依赖文本宽度和字符间距。
 */
public class WaitingDotsTextView extends AppCompatTextView {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float dotSize;
    public final float dotGap;

    public boolean animating;
    public int dotCount = 3;

    public final TaskRunnable dotsTicker = new TaskRunnable(this, 18);

    public WaitingDotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        float density = getResources().getDisplayMetrics().density;
        // For example at density 2 the dots are 6 px with 12 px gaps, so the minimum width is
        // ceil(6 * 3 + 12 * 2) = 42 px; left padding is not added.
        dotSize = 3f * density;
        dotGap = 6f * density;
        int desiredWidth = (int) Math.ceil(dotSize * 3f + dotGap * 2f);
        setMinWidth(desiredWidth);
    }

    public final void startAnimation() {
        // Removes any queued tick first, so repeated calls never leave two ticks pending.
        handler.removeCallbacks(dotsTicker);
        if (!animating || !isAttachedToWindow()) {
            return;
        }
        // Restarts from three dots, redraws, and schedules the next tick 500 ms later.
        dotCount = 3;
        invalidate();
        handler.postDelayed(dotsTicker, 500);
    }

    public final void stopAnimation() {
        animating = false;
        handler.removeCallbacks(dotsTicker);
        dotCount = 3;
        invalidate();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Drops queued ticks so the handler keeps no work for a detached view; onAttachedToWindow
        // restarts them if animating is still true.
        handler.removeCallbacks(dotsTicker);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (!animating) {
            return;
        }
        // The color is read on every draw, so a text-color change also recolors the dots.
        dotPaint.setColor(getCurrentTextColor());
        float radius = dotSize / 2f;
        float centerY = getHeight() / 2f;
        // The first center sits one radius inside the left padding and each next dot moves dotSize
        // + dotGap right; at density 1 the centers are at padding + 1.5, + 10.5 and + 19.5 px,
        // vertically centered.
        float startX = getPaddingLeft() + radius;
        for (int i = 0; i < dotCount; i++) {
            float cx = startX;
            canvas.drawCircle(cx, centerY, radius, dotPaint);
            startX += dotSize + dotGap;
        }
    }

}
