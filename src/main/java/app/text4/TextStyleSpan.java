/*
 * Applies synthetic italic or bold to a span of text. Style 0 slants the glyphs with a horizontal
 * skew of -0.25, and any other style turns on fake bold.
 */
package app.text4;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class TextStyleSpan extends MetricAffectingSpan {
    // 0 renders italic, any other value bold
    public final int style;

    public TextStyleSpan(int i) {
        this.style = i;
    }

    @Override // android.text.style.MetricAffectingSpan
    public final void updateDrawState(TextPaint tp) {
        switch (this.style) {
            case 0:
                tp.setTextSkewX(-0.25f);
                break;
            default:
                tp.setFakeBoldText(true);
                break;
        }
    }

    /**
     * The same setting is applied when measuring, so layout measurement and drawing use the same
     * paint state.
     */
    @Override // android.text.style.MetricAffectingSpan
    public final void updateMeasureState(TextPaint textPaint) {
        switch (this.style) {
            case 0:
                textPaint.setTextSkewX(-0.25f);
                break;
            default:
                textPaint.setFakeBoldText(true);
                break;
        }
    }
}
