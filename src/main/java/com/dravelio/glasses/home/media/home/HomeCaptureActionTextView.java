/*
 * Centers the visible ink of the text vertically within the padded height, not the font's ascent
 * and descent box. onDraw measures the glyph bounds, shifts the canvas by the difference, and
 * draws as usual.
 */
package com.dravelio.glasses.home.media.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HomeCaptureActionTextView extends AppCompatTextView {
    public final Rect textBounds = new Rect();

    public HomeCaptureActionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        CharSequence text = getText();
        // With empty text there are no bounds to measure, so normal drawing is used.
        if (TextUtils.isEmpty(text)) {
            super.onDraw(canvas);
            return;
        }

        String rawText = text.toString();
        Paint paint = getPaint();
        paint.getTextBounds(rawText, 0, rawText.length(), textBounds);
        // Text that produces no ink, such as only spaces, falls back to normal drawing.
        if (textBounds.isEmpty()) {
            super.onDraw(canvas);
            return;
        }

        // Shift the text so its visible glyph bounds are centered in the padded area
        float targetCenterY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Bounds are relative to the baseline, with top negative. With baseline 44 and bounds top
        // -20 and bottom 0, the ink center is 34. In a 60px view with no padding the target is 30,
        // so the text moves up 4px.
        float textCenterY = getBaseline() + (textBounds.top + textBounds.bottom) / 2f;
        int saveCount = canvas.save();
        canvas.translate(0f, targetCenterY - textCenterY);
        super.onDraw(canvas);
        // Restoring keeps the translation from leaking into later drawing on the same canvas.
        canvas.restoreToCount(saveCount);
    }
}
