package app.text4;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import app.theme.SpanConfig;

/**
 * A markdown heading of level 1 to 6: bold text, larger the lower the level. Styles that restyle
 * headings find them by this type and read level.
 */
public final class HeadingSpan extends MetricAffectingSpan {
    public final SpanConfig config;
    public final int level;

    public HeadingSpan(SpanConfig spanConfig, int level) {
        this.config = spanConfig;
        this.level = level;
    }

    @Override // android.text.style.MetricAffectingSpan
    public final void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    @Override // android.text.style.MetricAffectingSpan
    public final void updateMeasureState(TextPaint textPaint) {
        // Same style as drawing, so measured and drawn widths agree.
        apply(textPaint);
    }

    private void apply(TextPaint paint) {
        paint.setFakeBoldText(true);
        // Level 1 is twice the body size, level 6 two thirds of it.
        float[] scales = {2.0f, 1.5f, 1.17f, 1.0f, 0.83f, 0.67f};
        if (level >= 1 && level <= scales.length) {
            paint.setTextSize(paint.getTextSize() * scales[level - 1]);
        }
    }
}
