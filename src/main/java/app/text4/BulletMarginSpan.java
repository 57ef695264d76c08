/*
 * Draws a list bullet in the leading margin of a paragraph. The margin width comes from the
 * config, and the bullet is sized from that width and the line's text height. It is centered
 * horizontally in the margin and vertically on the middle of the glyphs. shape picks a filled
 * circle (0), an outlined circle (1) or a filled square (any other value).
 */
package app.text4;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import app.theme.SpanConfig;

public final class BulletMarginSpan implements LeadingMarginSpan {
    public final Paint bulletPaint;
    public final Rect bulletRect;
    public final RectF bulletRectF;
    public final SpanConfig config;
    public final int shape;

    /**
     * Paint, RectF and Rect come from BindingBase, the same objects the other spans here use, so
     * drawLeadingMargin resets the paint from the text paint before drawing.
     */
    public BulletMarginSpan(SpanConfig spanConfig, int i) {
        this.bulletPaint = BindingBase.PAINT;
        this.bulletRectF = BindingBase.RECT_F;
        this.bulletRect = BindingBase.RECT;
        this.config = spanConfig;
        this.shape = i;
    }

    @Override // android.text.style.LeadingMarginSpan
    public final void drawLeadingMargin(Canvas canvas, Paint paint, int x, int i, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // The bullet is drawn only on the first line of the span
        if (first && (text instanceof Spanned) && ((Spanned) text).getSpanStart(this) == start) {
            Paint paint2 = this.bulletPaint;
            // Copying the text paint gives the bullet the text's color and size and discards
            // settings left by another span using the same paint.
            paint2.set(paint);
            SpanConfig spanConfig = this.config;
            int i2 = spanConfig.margin;
            paint2.setColor(paint2.getColor());
            int thickness = spanConfig.thickness;
            // A thickness of 0 keeps the stroke width inherited from the text paint; stroke width
            // only matters for the outlined circle.
            if (thickness != 0) {
                paint2.setStrokeWidth(thickness);
            }
            int iSave = canvas.save();
            try {
                // The bullet size is half the smaller of the margin and the rounded text height:
                // margin 40 and height 30 give 15.
                int iMin = Math.min(i2, (int) ((paint2.descent() - paint2.ascent()) + 0.5f)) / 2;
                // For right-to-left lines (direction not positive), x is the margin's right edge,
                // so it is moved left by the margin width.
                if (i <= 0) {
                    x -= i2;
                }
                // Centers the bullet in the margin: with margin 40 and size 15, the left edge is x
                // + 12 and the right edge x + 27.
                int i3 = x + ((i2 - iMin) / 2);
                int i4 = i3 + iMin;
                // Ascent is negative, so half of descent + ascent is the offset from the baseline
                // to the middle of the glyphs. Ascent -24 and descent 6 give -9, which the +0.5
                // and truncation turn into baseline - 8; the bullet then runs from 7 above that to
                // 8 below it.
                int descent = baseline + ((int) (((paint2.descent() + paint2.ascent()) / 2.0f) + 0.5f));
                int i5 = iMin / 2;
                int i6 = descent - i5;
                int i7 = iMin + i6;
                int i8 = this.shape;
                if (i8 == 0 || i8 == 1) {
                    RectF rectF = this.bulletRectF;
                    rectF.set(i3, i6, i4, i7);
                    paint2.setStyle(i8 == 0 ? Paint.Style.FILL : Paint.Style.STROKE);
                    canvas.drawOval(rectF, paint2);
                } else {
                    Rect rect = this.bulletRect;
                    rect.set(i3, i6, i4, i7);
                    paint2.setStyle(Paint.Style.FILL);
                    canvas.drawRect(rect, paint2);
                }
            } finally {
                canvas.restoreToCount(iSave);
            }
        }
    }

    /**
     * Every line of the paragraph reserves the same margin, so wrapped lines line up under the
     * first line's text.
     */
    @Override // android.text.style.LeadingMarginSpan
    public final int getLeadingMargin(boolean z) {
        return this.config.margin;
    }
}
