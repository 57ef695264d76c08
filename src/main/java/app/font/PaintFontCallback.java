/*
 * Wraps a MediaUtils callback for TextAppearance.applyFontAsync. A later typeface is applied to
 * one TextPaint through applyToPaint and then forwarded with the same arguments, while failure
 * codes go straight to the wrapped callback.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.media3.MediaUtils;

public final class PaintFontCallback extends MediaUtils {

    public final TextAppearance appearance;
    public final Context context;
    public final TextPaint paint;
    public final MediaUtils callback;

    public PaintFontCallback(TextAppearance appearance, Context context, TextPaint paint, MediaUtils callback) {
        this.appearance = appearance;
        this.context = context;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public void setRenderMode(int reason) {
        callback.setRenderMode(reason);
    }

    @Override
    public void setTextTypeface(Typeface typeface, boolean fontResolved) {
        TextPaint paint = this.paint;
        Context context = this.context;
        // Applying first means the wrapped callback runs after the paint already holds the new
        // typeface.
        appearance.applyToPaint(context, paint, typeface);
        callback.setTextTypeface(typeface, fontResolved);
    }
}
