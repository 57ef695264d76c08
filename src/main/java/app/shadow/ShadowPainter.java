/*
 * Creates the reusable drawing objects for a shadow: a path, a clear paint, a shadow paint set to
 * the first of three colours that c_2.d produces from black, and a dithered fill paint with an
 * independent copy of it.
 */
package app.shadow;

import G.c_2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Holds the path, paints and colours used to draw shadows.
 */
public final class ShadowPainter {

    public static final int[]   shadowColors3    = new int[3];

    /**
     * The offsets pair with shadowColors3 by index; both colour arrays start zero-filled.
     */
    public static final float[] shadowPositions3 = {0f, 0.5f, 1f};

    public static final int[]   shadowColors4    = new int[4];

    public static final float[] shadowPositions4 = {0f, 0f, 0.5f, 1f};

    public final Path  shadowPath;

    public final Paint clearPaint;

    public final Paint shadowPaint;

    public final Paint blurPaint;

    public final Paint blurPaintCopy;

    public final int ambientColor;
    public final int penumbraColor;
    public final int umbraColor;

    public ShadowPainter() {
        shadowPath = new Path();
        clearPaint = new Paint();
        shadowPaint = new Paint();

        ambientColor = c_2.d(Color.BLACK, 0x44);
        penumbraColor = c_2.d(Color.BLACK, 0x14);
        umbraColor = c_2.d(Color.BLACK, 0x00);

        shadowPaint.setColor(ambientColor);
        clearPaint.setColor(0);

        blurPaint = new Paint(Paint.DITHER_FLAG);
        blurPaint.setStyle(Paint.Style.FILL);
        // The copy takes blurPaint's flags and style as they are now; later changes to either
        // paint do not affect the other.
        blurPaintCopy = new Paint(blurPaint);
    }
}
