package border;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dravelio.glasses.R;

/**
 * The border that the tab bar and the media cards draw over their content: a rounded outline with
 * corner radius {@code inset} and stroke width {@code strokeWidth}, kept inside the bounds.
 */
public final class BorderDrawable extends Drawable {
    public float inset;
    public float strokeWidth;
    public final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BorderDrawable(Context context, float inset, float strokeWidth) {
        this.inset = inset;
        this.strokeWidth = strokeWidth;
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(strokeWidth);
        border.setColor(ContextCompat.getColor(context, R.color.border_overlay));
    }

    @Override
    public void draw(Canvas canvas) {
        float half = strokeWidth / 2f;
        rect.set(getBounds());
        rect.inset(half, half);
        canvas.drawRoundRect(rect, inset, inset, border);
    }

    @Override
    public void setAlpha(int alpha) {
        border.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        border.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
