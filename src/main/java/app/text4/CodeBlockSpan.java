/*
 * Renders a code block. Text is measured and drawn monospace at 87% of its size. Each line gets a
 * faint background rectangle in the text color at alpha 25, running from the margin's start to the
 * canvas edge, and config.indent is reserved as leading margin. The paint and rect come from
 * BindingBase and are rewritten on each draw.
 */
package app.text4;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;

import app.theme.SpanConfig;

import androidx.core.graphics.ColorUtils;

public final class CodeBlockSpan extends MetricAffectingSpan implements LeadingMarginSpan {
    public final SpanConfig config;
    public final Paint paint = BindingBase.PAINT;
    public final Rect rect = BindingBase.RECT;

    public CodeBlockSpan(SpanConfig spanConfig) {
        this.config = spanConfig;
    }

    /**
     * Fills the full line height from top to bottom, so consecutive lines join into one block; the
     * color keeps the text's RGB with alpha 25 out of 255.
     */
    @Override // android.text.style.LeadingMarginSpan
    public final void drawLeadingMargin(Canvas canvas, Paint paint, int x, int i, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        Paint paint2 = this.paint;
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(ColorUtils.setAlphaComponent(paint.getColor(), 25));
        int right;
        // A positive direction means left-to-right, so the fill runs from x to the right edge.
        // Otherwise x is the right edge, and the fill runs one canvas width to its left.
        if (i > 0) {
            right = canvas.getWidth();
        } else {
            right = x;
            x -= canvas.getWidth();
        }
        Rect rect = this.rect;
        rect.set(x, top, right, bottom);
        canvas.drawRect(rect, paint2);
    }

    @Override // android.text.style.LeadingMarginSpan
    public final int getLeadingMargin(boolean z) {
        return this.config.indent;
    }

    @Override // android.text.style.MetricAffectingSpan
    public final void updateDrawState(TextPaint tp) {
        tp.setTypeface(Typeface.MONOSPACE);
        tp.setTextSize(tp.getTextSize() * 0.87f);
    }

    /**
     * Measuring must apply the same typeface and scale as drawing, or the layout's widths would
     * not match the drawn text; 16 px text becomes 13.92 px in both.
     */
    @Override // android.text.style.MetricAffectingSpan
    public final void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextSize(textPaint.getTextSize() * 0.87f);
    }
}
