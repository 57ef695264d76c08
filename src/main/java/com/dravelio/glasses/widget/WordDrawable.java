package com.dravelio.glasses.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Placeholder for a button's missing art: one solid rounded shape of one colour with the button's
 * word on it, from a drawable file {@code <drawable class="com.dravelio.glasses.widget.WordDrawable"
 * android:text="..." android:color="..." android:textColor="..." />}.
 */
public class WordDrawable extends Drawable {
    // Framework attributes in ascending id order, as obtainAttributes reads them.
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.text, android.R.attr.color};

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF shape = new RectF();
    public String word = "";
    public float textSize = 14f;
    public float padding = 12f;
    public float height = 32f;

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        super.inflate(r, parser, attrs, theme);
        TypedArray a = r.obtainAttributes(attrs, ATTRS);
        textPaint.setColor(a.getColor(0, 0xFFFFFFFF));
        CharSequence text = a.getText(1);
        word = text == null ? "" : text.toString();
        fillPaint.setColor(a.getColor(2, 0xFF616161));
        a.recycle();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, r.getDisplayMetrics());
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, r.getDisplayMetrics());
        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, r.getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(textPaint.measureText(word) + 2 * padding);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(height);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        shape.set(bounds);
        float radius = Math.min(shape.width(), shape.height()) / 2f;
        canvas.drawRoundRect(shape, radius, radius, fillPaint);
        // The word shrinks to fit a shape smaller than its own size.
        textPaint.setTextSize(textSize);
        float room = Math.max(1f, bounds.width() - padding);
        float width = textPaint.measureText(word);
        if (width > room) textPaint.setTextSize(textSize * room / width);
        float y = shape.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(word, shape.centerX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
