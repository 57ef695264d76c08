/*
 * Styles inline code: monospace at 87% of the size, with a background in the text color at alpha
 * 25 that is applied only when drawing.
 */
package app.text4;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import app.theme.SpanConfig;

import androidx.core.graphics.ColorUtils;

public final class InlineCodeSpan extends MetricAffectingSpan {
    public final SpanConfig config;

    public InlineCodeSpan(SpanConfig spanConfig) {
        this.config = spanConfig;
    }

    @Override // android.text.style.MetricAffectingSpan
    public final void updateDrawState(TextPaint tp) {
        tp.setTypeface(Typeface.MONOSPACE);
        tp.setTextSize(tp.getTextSize() * 0.87f);
        tp.bgColor = ColorUtils.setAlphaComponent(tp.getColor(), 25);
    }

    /**
     * Typeface and size repeat here so measured widths match the drawn text; the background does
     * not affect measurement.
     */
    @Override // android.text.style.MetricAffectingSpan
    public final void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextSize(textPaint.getTextSize() * 0.87f);
    }
}
