/*
 * Draws a horizontal slider made of a rounded track, a filled progress bar and a bordered round
 * thumb, and turns horizontal drags into values clamped to the min–max range. onSizeChanged sets
 * the track geometry, and valueToX and updateValueFromX map between values and x positions using
 * that geometry. Each change made through setValue updates the progress rectangle, redraws, and,
 * when a listener is set, updates the speed label on the AI settings screen. Lifting or cancelling
 * the touch commits the value, rounded to one decimal, to the AI config and to preferences.
 */
package com.dravelio.glasses.widget;

import gesture.DragGestureListener;

import app.binding.AiConfigHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import slider.ProgressChangeListener;

import com.dravelio.glasses.home.ai.ui.SettingAIActivity;
import com.dravelio.glasses.home.ai.ui.SpeedProgressListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.util4.ImageCropUtil;

import text.Strings;

import app.glasses.StyleableIds;

import app.log.AppLog;

import app.prefs2.PrefsHolder;

public class DragProgressBar extends View {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * trackWidth, trackStartX, trackEndX and centerY stay at zero until onSizeChanged runs, and
     * every x mapping depends on them.
     */
    public float trackWidth;
    public float trackStartX;
    public float trackEndX;
    public float centerY;

    public final float trackHeight;
    public final float thumbRadius;
    public final float thumbBorderWidth;
    public float maxValue = 100;
    public float minValue = 0;
    public float value = 50;

    public int trackColor = Color.parseColor("#33FFFFFF");
    public int progressColor = Color.parseColor("#06C0FF");
    public int thumbColor = Color.parseColor("#06C0FF");
    public int thumbBorderColor = Color.WHITE;

    public final Paint trackPaint;
    public final Paint progressPaint;
    public final Paint thumbPaint;
    public final Paint thumbBorderPaint;

    public RectF progressRect;
    public RectF trackRect;

    public final GestureDetector gestureDetector;

    public final float edgePadding;
    public boolean dragging = false;
    public boolean draggable = true;

    public ProgressChangeListener progressListener;

    public final float touchSlop;
    public float touchStartY;

    public DragProgressBar(Context context, AttributeSet attr) {
        super(context, attr, 0);
        if (attr != null) {
            // Colours, sizes, the value range, the start value and draggability come from the
            // styled attributes. Each falls back to the current field value or a dp default. The
            // default maximum is 16 here, but 100 when no attributes are given.
            TypedArray array = context.obtainStyledAttributes(attr, StyleableIds.attrIds);
            trackColor = array.getColor(9, trackColor);
            progressColor = array.getColor(1, progressColor);
            thumbColor = array.getColor(7, thumbColor);
            thumbBorderColor = array.getColor(5, Color.WHITE);
            trackHeight = array.getDimension(10, dpToPx(6));
            thumbRadius = array.getDimension(8, dpToPx(5));
            thumbBorderWidth = array.getDimension(6, dpToPx(5));
            maxValue = array.getFloat(3, 16);
            minValue = array.getFloat(4, 0);
            value = array.getFloat(0, Math.max(minValue, Math.min(maxValue, 50)));
            draggable = array.getBoolean(2, true);
            array.recycle();
        } else {
            trackHeight = dpToPx(6);
            thumbRadius = dpToPx(5);
            thumbBorderWidth = dpToPx(5);
        }

        // The clamp runs in both branches, so the start value always lies inside [minValue,
        // maxValue].
        value = Math.max(minValue, Math.min(maxValue, value));

        // 初始化画笔
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);

        thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbBorderPaint.setColor(thumbBorderColor);
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the circle's edge. onDraw therefore widens the border circle by
        // half the stroke width, so the ring sits just outside the filled thumb.
        thumbBorderPaint.setStrokeWidth(thumbBorderWidth);

        edgePadding = dpToPx(10);
        // touchSlop is the vertical distance from touchStartY that a drag may move before the
        // slider gives the gesture back to its parent, 60 dp here.
        touchSlop = dpToPx(60);

        setLayerType(LAYER_TYPE_HARDWARE, null);

        // 初始化手势检测
        gestureDetector = new GestureDetector(context, new DragGestureListener(this, 4));
        gestureDetector.setIsLongpressEnabled(false);

        // 设置可点击
        setClickable(true);
        setFocusable(true);
    }

    public final float dpToPx(float dp) {
        // For example, 6 dp at density 2.0 gives 12 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    public final float valueToX(float value) {
        // For example, with range 0–16, value 8, trackStartX 30 and trackWidth 200, percent is 0.5
        // and x is 130. Equal min and max would divide by zero.
        float percent = (value - minValue) / (maxValue - minValue);
        return trackStartX + (percent * trackWidth);
    }

    public final void updateValueFromX(float x) {
        float value;
        // Touches left of the track snap to minValue and touches right of it snap to maxValue.
        // Inside the track the fraction is (x - trackStartX) / trackWidth, for example (130 - 30)
        // / 200 = 0.5.
        if (x < trackStartX)
            value = minValue;
        else if (x > trackEndX)
            value = maxValue;
        else {
            float percent = (x - trackStartX) / trackWidth;
            value = Strings.lerp(maxValue, minValue, percent, minValue);
        }
        // The result is clamped again before setValue, which also clamps.
        setValue(Math.max(minValue, Math.min(maxValue, value)));
    }

    public final void setParentDisallowIntercept(boolean flag) {
        ViewParent parent = getParent();
        if (parent != null) {
            // The request goes to the parent's parent, not the immediate parent. Nothing is sent
            // when the view has no parent.
            parent.getParent().requestDisallowInterceptTouchEvent(flag);
        }
    }

    public final void updateProgressRect() {
        // The bar runs from the x of minValue to the x of the current value, at the same height as
        // the track. Before layout, all of these coordinates are still zero.
        float startX = valueToX(minValue);
        float endX = valueToX(value);
        progressRect = new RectF(startX, centerY - trackHeight / 2, endX, centerY + trackHeight / 2);
    }


    public float getValue() {
        return value;
    }

    public void setDraggable(boolean draggable) {
        // While draggable is false, onTouchEvent returns false at once, so touches pass through to
        // the views underneath.
        if (this.draggable != draggable) {
            this.draggable = draggable;
        }
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.progressListener = listener;
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        progressPaint.setColor(color);
        invalidate();
    }

    public void setThumbBorderColor(int color) {
        this.thumbBorderColor = color;
        thumbBorderPaint.setColor(color);
        invalidate();
    }

    public void setThumbColor(int color) {
        this.thumbColor = color;
        thumbPaint.setColor(color);
        invalidate();
    }

    public void setTrackColor(int color) {
        this.trackColor = color;
        trackPaint.setColor(color);
        invalidate();
    }

    public void setValue(float newValue) {
        // Out-of-range values are clamped. Setting the value it already has does nothing and does
        // not notify anyone.
        if (newValue < minValue) {
            newValue = minValue;
        } else if (newValue > maxValue) {
            newValue = maxValue;
        }
        if (this.value != newValue) {
            this.value = newValue;
            updateProgressRect();
            invalidate();

            // 通知值变化
            if (progressListener != null) {
                // Any listener set here must be a SpeedProgressListener, because it is cast
                // directly.
                SpeedProgressListener speedListener = (SpeedProgressListener) progressListener;
                SettingAIActivity activity = speedListener.activity;
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                // US symbols give a dot as the decimal separator in every locale. For example,
                // 1.47 gives "1.5" and the label "1.5X".
                decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
                String formattedValue = decimalFormat.format(newValue);
                SettingAIActivity.viewModel.speedLabel.set(formattedValue + "X");
                activity.binding.progressBar.setValue(newValue);
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(trackRect, trackHeight / 2, trackHeight / 2, trackPaint);
        // At minValue the progress rectangle has zero width, so it is skipped rather than drawn.
        if (value > minValue) {
            canvas.drawRoundRect(progressRect, trackHeight / 2, trackHeight / 2, progressPaint);
        }
        float thumbX = valueToX(value);
        canvas.drawCircle(thumbX, centerY, thumbRadius + (thumbBorderWidth / 2), thumbBorderPaint);
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The thumb's radius plus edgePadding is kept free at each end, so the thumb is never
        // clipped. For example, at density 2.0 with width 260, the track runs from 30 to 230 and
        // trackWidth is 200.
        trackStartX = edgePadding + thumbRadius;
        trackEndX = (w - edgePadding) - thumbRadius;
        trackWidth = trackEndX - trackStartX;
        centerY = h / 2.0f;
        trackRect = new RectF(trackStartX, centerY - (trackHeight / 2.0f), trackEndX, centerY + (trackHeight / 2.0f));
        // The progress rectangle is rebuilt here because its coordinates depend on the new track
        // geometry.
        updateProgressRect();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        if (!draggable) {
            return false;
        }
        // The gesture detector sees every event, including the ones handled by the switch below.
        gestureDetector.onTouchEvent(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 设置触摸起始Y坐标
                float thumbX = valueToX(value);
                float centerY = getPaddingTop() + thumbRadius + trackHeight / 2.0f;
                float distance = (float) Math.sqrt(Math.pow(x - thumbX, 2.0) +
                        Math.pow(motionEvent.getY() - centerY, 2.0));
                // touchStartY is recorded only when the touch lands more than two thumb radii away
                // from the thumb's centre.
                if (distance > thumbRadius * 2.0f) {
                    touchStartY = y;
                }
                // From the first touch on, the parent chain is asked not to steal the gesture.
                setParentDisallowIntercept(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 停止拖动时回调
                if (progressListener != null) {
                    SpeedProgressListener speedListener = (SpeedProgressListener) progressListener;
                    // On release or cancel, the value is formatted to one decimal and parsed back.
                    // The speed sent to AiConfigHelper, the string saved under
                    // "ai_setting_ai_speed" and the screen shown by showAiSpeed therefore all
                    // agree.
                    ImageCropUtil.logAnalyticsEvent(null, "ai_speed");

                    SettingAIActivity activity = speedListener.activity;
                    Locale locale = Locale.US;
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(locale));

                    String formattedValue = decimalFormat.format(value);
                    AppLog.logInfoDefault("onStopDragging = " + value + "; update value = " + formattedValue);

                    AiConfigHelper.setSpeed(Float.parseFloat(formattedValue));

                    PrefsHolder.prefs.putString("ai_setting_ai_speed", formattedValue);
                    activity.showAiSpeed();
                }
                // The drag ends here and interception is released, whether or not a listener is
                // set.
                dragging = false;
                setParentDisallowIntercept(false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // A drag that moves vertically by more than touchSlop hands the gesture back
                    // to the parent, so the parent can scroll.
                    if (Math.abs(y - touchStartY) > touchSlop) {
                        setParentDisallowIntercept(false);
                        return false;
                    }
                    updateValueFromX(x);
                }
                return true;
            default:
                return super.onTouchEvent(motionEvent);
        }
    }
}
