/*
 * Draws a loading indicator made of two white, round-capped arcs on concentric circles, rotated
 * together around the view's centre by rotationAngle. A separate branch draws a failure bitmap,
 * placed from the outer ring's bounds. onSizeChanged computes the centre and both arc rectangles,
 * and drawing relies on them. The rotation animator follows window attachment.
 */
package com.dravelio.glasses.widget;

import app.home.TargetAnimatorUpdater;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dravelio.glasses.R;

/**
 * 正在加载
 */
public class LoadingView extends View {
    public static final int DEFAULT_MODE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILURE = 2;

    public final int state = STATE_LOADING;

    public float centerX;
    public float centerY;
    public float strokeWidth = 5;

    public final android.graphics.Paint arcPaint;
    public final android.graphics.Paint reversePaint;
    public final android.graphics.Paint bitmapPaint;

    public RectF arcRect;
    public RectF reverseArcRect;

    public float rotationAngle = 0f;

    public ValueAnimator rotationAnimator;

    public android.graphics.Bitmap failureIcon;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5 dp is converted to whole pixels with rounding. For example, at density 2.75 this is 5
        // × 2.75 + 0.5 = 14.25, which becomes 14.
        strokeWidth = (int) (strokeWidth * Resources.getSystem().getDisplayMetrics().density + 0.5F);

        arcPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.WHITE);

        reversePaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        reversePaint.setStyle(Paint.Style.STROKE);
        reversePaint.setStrokeCap(Paint.Cap.ROUND);
        reversePaint.setStrokeWidth(strokeWidth);
        reversePaint.setColor(Color.WHITE);

        bitmapPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

        failureIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_card_fail);

        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
        // One full turn every 2000 ms at constant speed. It starts at construction, is cancelled
        // in onDetachedFromWindow and restarted in onAttachedToWindow.
        rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotationAnimator.setDuration(2000);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());

        rotationAnimator.addUpdateListener(new TargetAnimatorUpdater(this, 6));
        rotationAnimator.start();
    }

    private void drawArcs(Canvas canvas) {
        canvas.save();
        // save and restore limit the rotation to these two arcs. Both arcs turn around the same
        // centre, so they spin together.
        canvas.rotate(rotationAngle, centerX, centerY);
        // 绘制主圆环弧
        canvas.drawArc(arcRect, 0, 270, false, arcPaint);
        // 绘制反向圆环弧
        canvas.drawArc(reverseArcRect, 180, 270, false, reversePaint);
        canvas.restore();
    }

    private void drawFailureIcon(Canvas canvas) {
        if (failureIcon == null)
            return;
        // The offset is the outer circle's radius plus half the stroke, which is where the outer
        // ring's stroke ends. For example, with centre 50, radius 43 and stroke 14, this is 50 -
        // 43 - 7 = 0.
        float iconLeft = centerX - reverseArcRect.width() / 2 - strokeWidth / 2;
        float iconTop = centerY - reverseArcRect.height() / 2 - strokeWidth / 2;
        canvas.drawBitmap(failureIcon, iconLeft, iconTop, bitmapPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The running check keeps a re-attach from restarting an animation that is already running
        // back at 0.
        if (rotationAnimator != null && !rotationAnimator.isRunning())
            rotationAnimator.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotationAnimator != null)
            rotationAnimator.cancel();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_LOADING) {
            drawArcs(canvas);
        } else if (state == STATE_FAILURE) {
            drawFailureIcon(canvas);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;

        // The stroke width is subtracted so the outer ring's stroke stays inside the view. For
        // example, a 100 × 100 view with stroke 14 gives radius 43, so the stroke reaches 43 + 7 =
        // 50 from the centre.
        float radius = (Math.min(w, h) - strokeWidth) / 2f;

        // The inner arc sits two stroke widths inside the outer one, which is 43 - 28 = 15 in the
        // same example.
        float arcRadius = radius - strokeWidth * 2;

        arcRect = new RectF(
                centerX - arcRadius,
                centerY - arcRadius,
                centerX + arcRadius,
                centerY + arcRadius
        );

        reverseArcRect = new RectF(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius
        );

        if (failureIcon != null) {
            // Bitmap.createBitmap(Bitmap) returns a bitmap with the same content as the source.
            failureIcon = android.graphics.Bitmap.createBitmap(failureIcon);
        }
    }

    public void setFailureIcon(android.graphics.Bitmap bitmap) {
        failureIcon = bitmap;
        // A new icon forces a redraw only when the view is in the failure state.
        if (state == STATE_FAILURE) {
            invalidate();
        }
    }

    /**
     * The arc rectangles are computed only in onSizeChanged, which this setter also calls once
     * the view has been laid out.
     */
    public void setStrokeWidth(float width) {
        // Unlike the constructor's default, the width is used as given, in pixels, with no dp
        // conversion.
        this.strokeWidth = width;
        arcPaint.setStrokeWidth(width);
        reversePaint.setStrokeWidth(width);
        if (arcRect != null)
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        requestLayout();
        invalidate();
    }
}
