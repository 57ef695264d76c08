/*
 * Horizontal slider for one image adjustment value between minValue and maxValue, which start at
 * -100 and 100. A touch position along the padded track is converted to a value, mirrored when the
 * layout is right-to-left, and valueToX does the reverse mapping for drawing the track, a zero
 * tick and the thumb. On each touch update the rounded value is written to the owning activity's
 * label and, when it changes, to its view model for the current adjustment kind.
 */
package com.dravelio.glasses.home.media.imageeditor;

import app.glasses.GlassesManager;
import app.tasks.ActionEvent;
import com.dravelio.glasses.R;
import enums.ActionKind;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

//图片编辑用的自定义滑动条
public class ImageEditSlider
    extends View
{
	public final Paint trackPaint = new Paint(1);
	public final Paint centerLinePaint = new Paint(1);
	public final Paint thumbFillPaint = new Paint(1);
	public final Paint thumbStrokePaint = new Paint(1);
	
	public float minValue = -100.0f;
	public float maxValue = 100.0f;
	public float value;
	public ImageEditStep listener;
	/**
	 * The track runs from this padding to the width minus this padding, and both touch mapping and
	 * drawing use it.
	 */
	public final float horizontalPadding = dp(12.0f);
	public final float thumbRadius = dp(9.0f);
	public final Drawable thumbDrawable;
	
	public ImageEditSlider(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		trackPaint.setColor(Color.parseColor("#1CECECFE"));
		trackPaint.setStrokeWidth(dp(2.0f));
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		centerLinePaint.setColor(Color.parseColor("#61EBEDFD"));
		centerLinePaint.setStrokeWidth(dp(2.0f));
		thumbFillPaint.setColor(Color.parseColor("#212123"));
		thumbFillPaint.setStyle(Paint.Style.FILL);
		thumbStrokePaint.setColor(-1);
		thumbStrokePaint.setStyle(Paint.Style.STROKE);
		thumbStrokePaint.setStrokeWidth(dp(2.0f));
		thumbDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.slider_thumb);
		setClickable(true);
	}
	
	public final float dp(float f)
	{
		return f * getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Only clamps and redraws; unlike a touch, it does not notify the activity or view model.
	 */
	public final void setValue(float newValue)
	{
		value = ImageEditor.clamp(newValue, minValue, maxValue);
		invalidate();
	}
	
	public final void updateFromTouch(float touchX)
	{
		// Fraction along the padded track; with width 1000 and padding 36 the track is 928px, so a
		// touch at 500 gives 0.5 and a value of 0. The floor of 1 prevents division by zero when
		// the view is narrower than twice the padding.
		float percent = (touchX - horizontalPadding) / Math.max(1.0f, (float) getWidth() - (horizontalPadding * 2.0f));
		float min = minValue;
		float max = maxValue;
		
		boolean isRTL = false;
		if(getLayoutDirection() == LAYOUT_DIRECTION_RTL)
			isRTL = true;

		float realPercent = ImageEditor.clamp(percent, 0.0f, 1.0f);
		if(isRTL)
			realPercent = 1.0f - realPercent;

		float val = min + (realPercent * (max - min));
		value = val;
		invalidate();
		
		if (listener != null)
		{
			// The listener must be an ActionEvent whose target is an ImageEditActivity, otherwise
			// these casts throw ClassCastException.
			ActionEvent callback = (ActionEvent) listener;
			ImageEditActivity activity = (ImageEditActivity) callback.target;
			int rounded = Math.round(value);
			activity.binding.txtAdjustValue.setText(String.valueOf(rounded));
			ImageEditorViewModel session = activity.viewModel;
			int adjustment = activity.adjustKind;
			GlassesManager values = session.state;
			float current;
			// The stored value is read under the state's lock. The view model is only updated when
			// the rounded value differs, although the text is always refreshed.
			synchronized (values)
			{
				current = ((float[]) values.first)[ActionKind.ordinal(adjustment)];
			}
			// 数值未变化时不重复设置
			if (Math.round(current) != rounded)
				session.setAdjustmentValue(rounded, activity.adjustKind);
		}
	}

	/*
	 * 将逻辑值映射到 x 位置
	 */
	public final float valueToX(float val)
	{
		float min = minValue;
		float max = maxValue;
		boolean isRTL = false;
		if(getLayoutDirection() == LAYOUT_DIRECTION_RTL)
			isRTL = true;

		float clampedVal = ImageEditor.clamp(val, min, max);
		// Inverse of updateFromTouch: 0 in the range -100 to 100 gives 0.5 and so the track center
		// in either direction; the 0.0001 floor guards a range where min equals max.
		float percent = (clampedVal - min) / Math.max(0.0001f, (max - min));
		if(isRTL)
		{
			percent = 1.0f - percent;
		}
		return (percent * (getWidth() - (horizontalPadding * 2.0f))) + horizontalPadding;
	}

	public float getValue()
	{
		return value;
	}

	/*
	 * 监听系统是否从LTR切换到RTL,或者RTL到LTR
	 */
	@Override
	public final void onRtlPropertiesChanged(int layoutDirection)
	{
		super.onRtlPropertiesChanged(layoutDirection);
		// valueToX depends on layout direction, so a direction change needs a redraw.
		invalidate();
	}

	/**
	 * 设置值改变监听器
	 *
	 * @param listener 监听器实例
	 */
	public void setOnValueChangeListener(ImageEditStep listener)
	{
		this.listener = listener;
	}

	/*
	 * 绘制
	 */
	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
        float trackEnd = ((float)getWidth() - horizontalPadding);
        float centerY = ((float)getHeight() / 2.0f);
		
		// 画进度条
		canvas.drawLine(horizontalPadding, centerY, trackEnd, centerY, trackPaint);


		// 画中线
		if ((minValue < 0.0f) && (maxValue > 0.0f))
		{
			float centerX = valueToX(0.0f);
			canvas.drawLine(centerX, centerY - dp(6.0f),centerX, centerY + dp(6.0f), centerLinePaint);
		}

		// 画调节点
		float thumbX = valueToX(value);
		Drawable thumb = thumbDrawable;
		if (thumb != null)
		{
			// The drawable is drawn as a 24dp square centered on the thumb position; the circles
			// are only a fallback when the drawable is missing.
			int round = Math.round(dp(12.0f));
			thumb.setBounds(Math.round(thumbX) - round, Math.round(centerY) - round, Math.round(thumbX) + round, Math.round(centerY) + round);
			thumb.draw(canvas);
		} else
		{
			canvas.drawCircle(thumbX, centerY, thumbRadius, thumbFillPaint);
			canvas.drawCircle(thumbX, centerY, thumbRadius, thumbStrokePaint);
		}
	}

	/*
	 * 用户交互控制
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
        if (!isEnabled())
            return false;
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true); // 禁止父 ViewGroup 拦截触摸事件,等收到 UP / CANCEL 后再恢复
				updateFromTouch(event.getX());
				return true;

			case MotionEvent.ACTION_MOVE:
				updateFromTouch(event.getX());
				return true;

            case MotionEvent.ACTION_UP:
                // The release position is applied as a final update; CANCEL below only releases
                // the parent and keeps the last value.
                updateFromTouch(event.getX());
				getParent().requestDisallowInterceptTouchEvent(false);
				super.performClick();
                return true;

            case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
                return true;

            default:
                return super.onTouchEvent(event);
		}
	}

	@Override
	public final boolean performClick()
	{
		super.performClick();
		return true;
	}
}
