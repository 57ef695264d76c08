/*
 * Shows a bitmap scaled to fit the view and lets the user drag a crop rectangle or resize it by
 * its four corners, with an optional fixed aspect ratio. layoutImage fits the bitmap into
 * fittedImageRect and copies it to imageRect, resetCropRect then builds the largest centered crop
 * inside the visible image, and applyPendingRect rescales and shifts imageRect so that a stored
 * normalized crop fills the current crop box. Touch events go to the scale detector first; the
 * switch then picks a handle on down and reshapes cropRect on single-finger moves, clamping it to
 * the visible part of the image. Each crop change made here also refreshes the system gesture
 * exclusion rects near the crop corners.
 */
package com.dravelio.glasses.home.media.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

/** 图片裁剪视图，可拖动裁剪框或拖动四角调整裁剪框大小。*/
public class ImageCropView
    extends View
{
	private static final int HANDLE_NONE = -1;
	private static final int HANDLE_TOP_LEFT = 0;
	private static final int HANDLE_TOP_RIGHT = 1;
	private static final int HANDLE_BOTTOM_RIGHT = 2;
	private static final int HANDLE_BOTTOM_LEFT = 3;
	private static final int HANDLE_MOVE = 4;

	public final Paint bitmapPaint;
	public final Paint dimPaint;
	public final Paint cornerPaint;
	public final RectF fittedImageRect;
	public final RectF imageRect;
	public final RectF cropRect;
	public final ScaleGestureDetector scaleDetector;
	
	public Bitmap bitmap;
	public float aspectRatio;
	/**
	 * Holds one of the HANDLE_ constants, chosen on ACTION_DOWN and reset to HANDLE_NONE when a
	 * pointer lifts or the gesture ends.
	 */
	public int activeHandle;
	public float lastTouchX;
	public float lastTouchY;
	
	public float scaleFocusX;
	public float scaleFocusY;
	
	/**
	 * Crop stored as fractions of the image (0..1 per edge); it is only consumed in onSizeChanged
	 * and is cleared once applied or when a new bitmap is set.
	 */
	public RectF pendingNormalizedCrop;
	
	public ImageCropView(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		bitmapPaint = new Paint(3);
		dimPaint = new Paint(1);
		cornerPaint = new Paint(1);
		fittedImageRect = new RectF();
		imageRect = new RectF();
		cropRect = new RectF();
		activeHandle = HANDLE_NONE;
		dimPaint.setColor(Color.parseColor("#99080809"));
		dimPaint.setStyle(Paint.Style.FILL);
		cornerPaint.setColor(-1);
		cornerPaint.setStyle(Paint.Style.STROKE);
		cornerPaint.setStrokeWidth(dp(4.0f));
		cornerPaint.setStrokeCap(Paint.Cap.SQUARE);
		scaleDetector = new ScaleGestureDetector(context, new CropScaleListener(this));
	}
	
	// 图片在视图内可见的区域，裁剪框不能超出此范围
	private RectF getCropBounds()
	{
		float left = Math.max(0.0f, imageRect.left);
		float top = Math.max(0.0f, imageRect.top);
		float right = Math.min((float)getWidth(), imageRect.right);
		float bottom = Math.min((float)getHeight(), imageRect.bottom);
		return new RectF(left, top, right, bottom);
	}
	
	//让图片始终覆盖裁剪框
	public final void clampImageToCrop()
	{
		float dx;
		if (imageRect.left > cropRect.left)
			dx = cropRect.left - imageRect.left;
		else 
			if (imageRect.right < cropRect.right)
				dx = cropRect.right - imageRect.right;
			else
				dx = 0.0f;
		float dy;
		if (imageRect.top > cropRect.top)
			dy = cropRect.top - imageRect.top;
		else 
			if (imageRect.bottom < cropRect.bottom)
				dy = cropRect.bottom - imageRect.bottom;
			else 
				dy = 0.0f;
		imageRect.offset(dx, dy);
	}
	
	public final float dp(float value)
	{
		return value * getResources().getDisplayMetrics().density;
	}
	
	/**
	 * dirX and dirY pick the direction of the two legs from (x, y); with +1, +1 the legs run right
	 * and down, so each corner's signs point into the crop box.
	 */
	public final void drawCornerBracket(Canvas canvas, float x, float y, float dirX, float dirY, float length)
	{
		Path path = new Path();
		path.moveTo(x + dirX * length, y);
		path.lineTo(x, y);
		path.lineTo(x, y + length * dirY);
		canvas.drawPath(path, cornerPaint);
	}
	
	/**
	 * Builds a band size pixels wide against the left or right view edge, spanning centerY plus or
	 * minus size and clipped to the view; at width 1080 and size 108 the right-edge band starts at
	 * x 972.
	 */
	public final Rect createEdgeRect(float centerY, float size, boolean atLeftEdge)
	{
		int right;
		int left;
		if (atLeftEdge)
		{
			left = 0;
		}
		else
		{
			left = Math.max(0, (int) Math.floor(getWidth() - size));
		}
		if (atLeftEdge)
		{
			right = Math.min(getWidth(), (int) Math.ceil(size));
		}
		else
		{
			right = getWidth();
		}
		int top = Math.max(0, (int)Math.floor(centerY - size));
		int bottom = Math.min(getHeight(), (int)Math.ceil(centerY + size));
		return new Rect(left, top, right, bottom);
	}
	
	public final void resetCropRect()
	{
		// With no image there is nothing to crop, but the exclusion rects must still be cleared.
		if (imageRect.isEmpty())
		{
			cropRect.setEmpty();
			updateSystemGestureExclusion();
			return;
		}
		RectF bounds = getCropBounds();
		// A ratio of zero or less means free cropping, so the crop covers the whole visible image.
		if (aspectRatio <= 0.0f)
		{
			cropRect.set(bounds);
			updateSystemGestureExclusion();
			return;
		}
		float width = bounds.width();
		float height = width / aspectRatio;
		// Fit by width first, then by height if that overflows; bounds 1000x800 with ratio 1 gives
		// height 1000, which is capped to 800, so the crop is 800x800 centered.
		if (height > bounds.height())
		{
			height = bounds.height();
			width = aspectRatio * height;
		}
		float centerX = bounds.centerX();
		float centerY = bounds.centerY();
		float halfWidth = width / 2.0f;
		float halfHeight = height / 2.0f;
		cropRect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
		updateSystemGestureExclusion();
	}
	
	/**
	 * Needs both fittedImageRect and cropRect to be laid out, which is why onSizeChanged calls it
	 * after layoutImage and resetCropRect; otherwise the pending crop is kept for a later call.
	 */
	public final void applyPendingRect()
	{
		if (pendingNormalizedCrop == null)
			return;
		RectF fitted = fittedImageRect;
		if (fitted.isEmpty())
			return;
		if (cropRect.isEmpty())
			return;
		RectF normalized = pendingNormalizedCrop;
		float imgWidth = fitted.right - fitted.left;
		float imgHeight = fitted.bottom - fitted.top;
		// Scale is chosen so the normalized width fills the crop width; with fitted width 800,
		// crop width 800 and normalized span 0.25 to 0.75 the scale is 800 / (0.5 * 800) = 2, and
		// the floor of 0.0001 keeps a zero-width span from dividing by zero.
		float scale = (cropRect.right - cropRect.left) / (Math.max(0.0001F, normalized.right - normalized.left) * imgWidth);
		float scaledImgWidth = imgWidth * scale;
		float scaledImgHeight = imgHeight * scale;
		// Shifts the scaled image so its normalized left edge lands on the crop's left edge; in
		// the example above left = crop.left - 0.25 * 1600 = crop.left - 400.
		float left = cropRect.left - normalized.left * scaledImgWidth;
		float top = cropRect.top - normalized.top * scaledImgHeight;
		imageRect.set(new RectF(left, top, left + scaledImgWidth, top + scaledImgHeight));
		clampImageToCrop();
		pendingNormalizedCrop = null;
	}
	
	public final void layoutImage()
	{
		if ((bitmap != null) && (getWidth() != 0) && (getHeight() != 0))
		{
			// Uniform fit-center scale; a 4000x3000 bitmap in a 1080x1920 view gets scale 0.27,
			// giving 1080x810 placed from y 555 to y 1365.
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			float width = (float) bitmap.getWidth() * scale;
			float height = (float) bitmap.getHeight() * scale;
			float startX = ((float)getWidth() - width) / 2.0F;
			float startY = ((float)getHeight() - height) / 2.0F;
			float endX = (width + (float)getWidth()) / 2.0F;
			float endY = (height + (float)getHeight()) / 2.0F;
			fittedImageRect.set(startX, startY, endX, endY);
			imageRect.set(fittedImageRect);
		} else
		{
			fittedImageRect.setEmpty();
			imageRect.setEmpty();
		}
	}
	
	/**
	 * Returns the crop as fractions of imageRect, the form that pendingNormalizedCrop expects; an
	 * empty image yields the full 0..1 rect.
	 */
	public RectF getNormalizedCropRect()
	{
			if (imageRect.isEmpty())
				return new RectF(0.0F, 0.0F, 1.0F, 1.0F);
			return new RectF((cropRect.left - imageRect.left) / imageRect.width(), (cropRect.top - imageRect.top) / imageRect.height(), (cropRect.right - imageRect.left) / imageRect.width(), (cropRect.bottom - imageRect.top) / imageRect.height());
	}
	
	
	public final void updateSystemGestureExclusion()
	{
		// 只有Android 10以上才有这个方法
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
		{
			return;
		}
		ArrayList<Rect> rects = new ArrayList<>(4);
		// Bands are only added when a crop edge lies within 36dp of the left or right view edge,
		// one band each at the crop's top and bottom, so there are at most four.
		if (!cropRect.isEmpty() && getWidth() > 0 && getHeight() > 0)
		{
			float dp = dp(36.0f);
			if (cropRect.left <= dp)
			{
				rects.add(createEdgeRect(cropRect.top, dp, true));
				rects.add(createEdgeRect(cropRect.bottom, dp, true));
			}
			if (cropRect.right >= (getWidth() - dp))
			{
				rects.add(createEdgeRect(cropRect.top, dp, false));
				rects.add(createEdgeRect(cropRect.bottom, dp, false));
			}
		}
		setSystemGestureExclusionRects(rects);
	}


	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (bitmap != null)
		{
			RectF imgRect = imageRect;
			if (!imgRect.isEmpty())
			{
				canvas.drawBitmap(bitmap, null, imgRect, bitmapPaint);
				Path imgPath = new Path();
				//用EVEN_ODD模式只在裁剪框外绘制遮罩
				imgPath.setFillType(Path.FillType.EVEN_ODD);
				imgPath.addRect(imgRect, Path.Direction.CW);
				imgPath.addRect(cropRect, Path.Direction.CCW);
				canvas.drawPath(imgPath, dimPaint);
				//在裁剪框四角分别画L型标志
				float dp = dp(32.0f);
				drawCornerBracket(canvas, cropRect.left, cropRect.top, 1.0f, 1.0f, dp);
				drawCornerBracket(canvas, cropRect.right, cropRect.top, -1.0f, 1.0f, dp);
				drawCornerBracket(canvas, cropRect.right, cropRect.bottom, -1.0f, -1.0f, dp);
				drawCornerBracket(canvas, cropRect.left, cropRect.bottom, 1.0f, -1.0f, dp);
			}
		}
	}

	@Override
	public final boolean performClick() {
    	super.performClick();
    	return true;
	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
		resetCropRect();
		// Order matters: the image is refitted, the crop rebuilt from it, and only then can a
		// stored normalized crop be mapped onto both.
		applyPendingRect();
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		if (bitmap == null)
			return false;
		ScaleGestureDetector detector = scaleDetector;
		// The detector sees every event before the switch, so its isInProgress state is current
		// when ACTION_MOVE checks it.
		detector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			{
				float touchX = event.getX();
				float touchY = event.getY();
				float cornerHitRadius = dp(36.0F);
				
				int touchedHandle;
				// Corners are tested in a fixed order and the first within 36dp wins, so on a
				// small crop where hit circles overlap, the top-left corner takes priority.
				if ((float) Math.hypot(touchX - cropRect.left, touchY - cropRect.top) <= cornerHitRadius)
					touchedHandle = HANDLE_TOP_LEFT;
				else
				if ((float) Math.hypot(touchX - cropRect.right, touchY - cropRect.top) <= cornerHitRadius)
					touchedHandle = HANDLE_TOP_RIGHT;
				else
				if ((float) Math.hypot(touchX - cropRect.right, touchY - cropRect.bottom) <= cornerHitRadius)
					touchedHandle = HANDLE_BOTTOM_RIGHT;
				else
				if ((float) Math.hypot(touchX - cropRect.left, touchY - cropRect.bottom) <= cornerHitRadius)
					touchedHandle = HANDLE_BOTTOM_LEFT;
				else
				if (cropRect.contains(touchX, touchY))
					touchedHandle = HANDLE_MOVE;
				else
					touchedHandle = HANDLE_NONE;
				activeHandle = touchedHandle;
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				// Touches outside both the crop handles and the image return false so the parent
				// can handle them; otherwise the parent is told not to intercept until UP or
				// CANCEL.
				if ((activeHandle != HANDLE_NONE) || (imageRect.contains(lastTouchX, lastTouchY)))
				{
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				return false;
			}

			case MotionEvent.ACTION_MOVE:
				// Resizing and moving stop while a pinch is in progress or a second finger is
				// down, leaving those events to the scale detector.
				if(event.getPointerCount() == 1 && activeHandle != HANDLE_NONE && !detector.isInProgress())
				{
					float touchX = event.getX();
					float touchY = event.getY();
					RectF bounds = getCropBounds();
					int handle = activeHandle;
					if (handle == HANDLE_MOVE)
					{
						float dx = touchX - lastTouchX;
						float dy = touchY - lastTouchY;
						// Each offset is clamped between the gap to the near bound (zero or
						// negative) and the gap to the far bound (zero or positive); with 20px
						// left before the right bound, a drag of 50px moves the crop only 20px.
						cropRect.offset(Math.max(bounds.left - cropRect.left, Math.min(bounds.right - cropRect.right, dx)), Math.max(bounds.top - cropRect.top, Math.min(bounds.bottom - cropRect.bottom, dy)));
						updateSystemGestureExclusion();
						invalidate();
					}
					else
					{
						// 以拖动角的对角为固定点
						float anchorX;
						if (handle != HANDLE_TOP_LEFT && handle != HANDLE_BOTTOM_LEFT)
							anchorX = cropRect.left;
						else
							anchorX = cropRect.right;

						float anchorY;
						if (handle != HANDLE_TOP_LEFT && handle != HANDLE_TOP_RIGHT)
							anchorY = cropRect.top;
						else
							anchorY = cropRect.bottom;
						float dirX = (handle == HANDLE_TOP_LEFT || handle == HANDLE_BOTTOM_LEFT) ? -1.0f : 1.0f;
						float dirY = (handle == HANDLE_TOP_LEFT || handle == HANDLE_TOP_RIGHT) ? -1.0f : 1.0f;
						// Maximum size is the distance from the fixed corner to the bounds edge in
						// the drag direction.
						float maxWidth;
						if (dirX < 0.0f)
							maxWidth = anchorX - bounds.left;
						else
							maxWidth = bounds.right - anchorX;

						float maxHeight;
						if (dirY < 0.0f)
							maxHeight = anchorY - bounds.top;
						else
							maxHeight = bounds.bottom - anchorY;
						float minWidthFromImage;
						if (bitmap == null)
							minWidthFromImage = 0.0f;
						else
							minWidthFromImage = Math.min(1.0f, 100.0f / bitmap.getWidth()) * imageRect.width();
						float minWidth = Math.min(imageRect.width(), Math.max(dp(40.0f), minWidthFromImage));
						float minHeightFromImage;
						if (bitmap == null)
							minHeightFromImage = 0.0f;
						else
							minHeightFromImage = Math.min(1.0f, 100.0f / bitmap.getHeight()) * imageRect.height();
						float minHeight = Math.min(imageRect.height(), Math.max(dp(40.0f), minHeightFromImage));
						float width = ImageEditor.clamp(Math.abs(touchX - anchorX), minWidth, maxWidth);
						float height = ImageEditor.clamp(Math.abs(touchY - anchorY), minHeight, maxHeight);
						float ratio = aspectRatio;
						// With a fixed ratio, height follows width; if that overflows, width is
						// taken from the height limit, and if a minimum is then broken the size is
						// rebuilt from minHeight * ratio and clamped again.
						if (ratio > 0.0f)
						{
							height = width / ratio;
							if (height > maxHeight)
							{
								width = maxHeight * ratio;
								height = maxHeight;
							}
							if (width < minWidth || height < minHeight)
							{
								width = Math.min(maxWidth, Math.max(minWidth, minHeight * ratio));
								height = Math.min(maxHeight, width / aspectRatio);
							}
						}
						// The dragged corner is placed from the anchor along dirX and dirY, and
						// the min and max calls keep left below right and top below bottom.
						float newX = dirX * width + anchorX;
						float newY = dirY * height + anchorY;
						cropRect.set(Math.min(anchorX, newX), Math.min(anchorY, newY), Math.max(anchorX, newX), Math.max(anchorY, newY));
						updateSystemGestureExclusion();
						invalidate();
					}
					// The last position is only updated while a handle is active, which is what
					// makes the next move delta relative.
					lastTouchX = event.getX();
					lastTouchY = event.getY();
				}
				
				return true;

			//如果在拖拽/缩放时手指突然离开(ACTION_UP)或系统取消手势(ACTION_CANCEL)，如果不把activeHandle重置回-1，ImageCropView会以为手指还按着裁剪框，下一次MOVE事件会继续错误地调整裁剪框
			case MotionEvent.ACTION_POINTER_DOWN:
				return true;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one finger of a multi-touch gesture ends the drag, so the remaining
				// finger cannot resume resizing with a stale handle.
				activeHandle = HANDLE_NONE;
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				activeHandle = HANDLE_NONE;
				getParent().requestDisallowInterceptTouchEvent(false);
				super.performClick();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}


	/**
	 * 设置裁剪比例
	 * @param ratio
	 */
	public void setAspectRatio(float ratio)
	{
		// Negative ratios become zero, which resetCropRect treats as free cropping.
		aspectRatio = Math.max(0.0f, ratio);
		resetCropRect();
		invalidate();
	}

	
	/**
	 * 设置要裁剪的图片。
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		// A stored crop belongs to the previous image, so it is dropped before the new one is laid
		// out.
		pendingNormalizedCrop = null;
		layoutImage();
		resetCropRect();
		invalidate();
	}
}
