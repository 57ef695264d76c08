/*
 * Draws either a block-quote bar or a horizontal rule in a paragraph's margin, chosen by style.
 * Style 0 reserves config.margin and paints a thin vertical bar beside each line. Any other style
 * reserves no margin and paints a band across the line through its vertical center. Both reuse the
 * paint and rect from BindingBase, reset from the text paint on each draw and tinted with the text
 * color at alpha 25.
 */
package app.text4;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import app.theme.SpanConfig;

import androidx.core.graphics.ColorUtils;

public final class QuoteBarSpan implements LeadingMarginSpan {
    public final SpanConfig config;
    public final Paint paint;
    public final Rect rect;
    // 0 draws a vertical quote bar, any other value a horizontal rule
    public final int style;

    public QuoteBarSpan(SpanConfig spanConfig, int i) {
        this.style = i;
        switch (i) {
            case 1:
                this.rect = BindingBase.RECT;
                this.paint = BindingBase.PAINT;
                this.config = spanConfig;
                break;
            default:
                this.rect = BindingBase.RECT;
                this.paint = BindingBase.PAINT;
                this.config = spanConfig;
                break;
        }
    }

    @Override // android.text.style.LeadingMarginSpan
    public final void drawLeadingMargin(Canvas canvas, Paint paint, int x, int i, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        switch (this.style) {
            case 0: {
                SpanConfig spanConfig = this.config;
                int i2 = spanConfig.size;
                // A size of 0 means the bar width is a quarter of the margin, rounded: margin 40
                // gives 10.
                int barWidth = i2 == 0 ? (int) ((spanConfig.margin * 0.25f) + 0.5f) : i2;
                Paint paint2 = this.paint;
                paint2.set(paint);
                int color = ColorUtils.setAlphaComponent(paint2.getColor(), 25);
                paint2.setStyle(Paint.Style.FILL);
                paint2.setColor(color);
                // Multiplying by the direction mirrors the bar for right-to-left lines. With width
                // 10 it covers x+10 to x+20 left-to-right and x-20 to x-10 right-to-left, and min
                // and max put the edges in order.
                int offset = i * barWidth;
                int i3 = x + offset;
                int i4 = offset + i3;
                int iMin = Math.min(i3, i4);
                int iMax = Math.max(i3, i4);
                Rect rect = this.rect;
                rect.set(iMin, top, iMax, bottom);
                canvas.drawRect(rect, paint2);
                return;
            }
            default: {
                int center = ((bottom - top) / 2) + top;
                Paint paint3 = this.paint;
                paint3.set(paint);
                SpanConfig spanConfig2 = this.config;
                paint3.setColor(ColorUtils.setAlphaComponent(paint3.getColor(), 25));
                paint3.setStyle(Paint.Style.FILL);
                int strokeWidth = spanConfig2.strokeWidth;
                // A negative strokeWidth keeps the width inherited from the text paint.
                if (strokeWidth >= 0) {
                    paint3.setStrokeWidth(strokeWidth);
                }
                int i5 = (int) (paint3.getStrokeWidth() + 0.5f);
                // The band reaches half the rounded stroke width, rounded, on each side of the
                // center: stroke 3 gives 2 each way, a band 4 px high.
                int i6 = (int) ((i5 / 2.0f) + 0.5f);
                int right;
                // As in the code block, left-to-right fills from x to the canvas edge, and
                // right-to-left fills from one canvas width left of x up to x.
                if (i > 0) {
                    right = canvas.getWidth();
                } else {
                    right = x;
                    x -= canvas.getWidth();
                }
                int i7 = center - i6;
                int i8 = center + i6;
                Rect rect2 = this.rect;
                rect2.set(x, i7, right, i8);
                canvas.drawRect(rect2, paint3);
                return;
            }
        }
    }

    /**
     * Only the quote bar takes horizontal space; the rule style does not indent the text.
     */
    @Override // android.text.style.LeadingMarginSpan
    public final int getLeadingMargin(boolean z) {
        switch (this.style) {
            case 0:
                return this.config.margin;
            default:
                return 0;
        }
    }
}
