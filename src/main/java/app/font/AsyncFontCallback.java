/*
 * Bridges FontResolver's asynchronous result back to a TextAppearance. A retrieved typeface gets
 * the appearance's textStyle, is stored as resolved and is passed on. A failure marks the font
 * resolved and forwards the reason code through setRenderMode.
 */
package app.font;

import android.graphics.Typeface;

import app.media3.MediaUtils;
import res.TypefaceConsumer;

public final class AsyncFontCallback extends TypefaceConsumer {

    public final TextAppearance appearance;
    public final MediaUtils callback;

    public AsyncFontCallback(TextAppearance appearance, MediaUtils callback) {
        this.appearance = appearance;
        this.callback = callback;
    }

    @Override
    public void onFontRetrieved(Typeface typeface) {
        TextAppearance appearance = this.appearance;
        appearance.typeface = Typeface.create(typeface, appearance.textStyle);
        appearance.fontResolved = true;
        Typeface resolved = appearance.typeface;
        // Passes false, unlike the immediate path in fetchFontAsync, which passes true.
        callback.setTextTypeface(resolved, false);
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        appearance.fontResolved = true;
        callback.setRenderMode(reason);
    }
}
