/*
 * Draws a 4dp bar centred vertically in its bounds: a rounded track across the full width, then a
 * fill, with a soft shadow, drawn from the left edge when the level is above zero. setAlpha scales
 * the track and fill colors' own alpha and the shadow, and the color filter is applied to both
 * paints. Level, alpha and filter changes each invalidate the drawable so the next draw uses them.
 */
package app.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import com.dravelio.glasses.R;
import text.Strings;

/**
 * Level-driven bar drawable: a rounded track plus a filled, shadowed part whose width
 * is derived from getLevel() in [0, 10000].
 */
public final class LevelBarDrawable extends Drawable {

    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One rectangle is reused for both the track and the fill in each draw, so drawing allocates
     * nothing.
     */
    public final RectF barRect = new RectF();

    public final int trackColor;
    public final int fillColor;
    public final float barHeight;
    public final float cornerRadius;
    public final float shadowRadius;

    /**
     * Kept apart from the colors so each paint's alpha can be rebuilt from its resource color
     * whenever it changes.
     */
    public int alpha = 255;

    public LevelBarDrawable(Context context) {
        this.trackColor = ContextCompat.getColor(context, R.color.level_bar_track);
        this.fillColor = ContextCompat.getColor(context, R.color.accent_blue);
        this.barHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics());
        // Half the height, so both ends of the bar are full semicircles.
        this.cornerRadius = barHeight / 2f;
        this.shadowRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8f, context.getResources().getDisplayMetrics());
        updatePaintColors();
    }

    public final void updatePaintColors() {
        // The color's own alpha is scaled by the drawable alpha with integer division: a track
        // alpha of 200 at alpha 128 gives 200 * 128 / 255 = 100.
        int mixedTrackColor = ColorUtils.setAlphaComponent(trackColor, Color.alpha(trackColor) * alpha / 255);
        trackPaint.setColor(mixedTrackColor);
        int mixedFillColor = ColorUtils.setAlphaComponent(fillColor, Color.alpha(fillColor) * alpha / 255);
        fillPaint.setColor(mixedFillColor);
        // The shadow alpha ignores the fill color's own alpha: it is half of the drawable alpha,
        // 128 at full alpha and 64 at alpha 128.
        int shadowColor = ColorUtils.setAlphaComponent(fillColor, alpha * 128 / 255);
        fillPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float left = bounds.left;
        float right = bounds.right;
        float centerY = bounds.exactCenterY();
        // The bar is centred in the bounds: with bounds from 0 to 40 and a 12 px bar height, it
        // spans 14 to 26.
        float top = centerY - barHeight / 2f;
        float bottom = centerY + barHeight / 2f;

        barRect.set(left, top, right, bottom);
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, trackPaint);

        // A level of 2500 gives 0.25; out-of-range values are clamped to 0 to 1.
        float level = getLevel() / 10000f;
        level = Math.max(0f, Math.min(level, 1f));
        // At level 0 the fill is skipped; only the right edge of the reused rectangle is moved for
        // it.
        if (level > 0f) {
            barRect.right = Strings.lerp(right, left, level, left);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, fillPaint);
        }
    }

    @Override
    public final void setAlpha(int value) {
        // Values outside 0 to 255 are clamped before the paint colors are rebuilt.
        alpha = Math.max(0, Math.min(value, 255));
        updatePaintColors();
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        trackPaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final boolean onLevelChange(int level) {
        // Returning true reports that the drawable changed, so the new fill width is drawn.
        invalidateSelf();
        return true;
    }
}
