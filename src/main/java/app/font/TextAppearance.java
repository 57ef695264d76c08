/*
 * Reads a text appearance style into fields, resolves its typeface, and applies typeface, size,
 * colours, shadow and letter spacing to a TextPaint. A font resource is loaded synchronously when
 * FontResolver can supply it. Otherwise a generic fallback is applied at once and the real font is
 * fetched asynchronously, with AsyncFontCallback and PaintFontCallback re-applying it to the paint
 * on arrival. fontResolved marks the typeface as final, so later loads return the cached value.
 */
package app.font;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.material.resources.TypefaceUtils;
import app.media3.MediaUtils;
import com.google.android.material.resources.MaterialResources;
import res.FontResolver;
import res.TypefaceConsumer;
import v4.AppearanceStyleables;

public final class TextAppearance {

    public Typeface typeface;
    /**
     * Once true, loadTypeface returns typeface without loading again; failure paths set it too,
     * leaving the fallback in place.
     */
    public boolean fontResolved = false;

    public float textSize;

    public final ColorStateList textColor;

    public final int textStyle;

    public final float shadowDx;

    public final float shadowDy;

    public final float shadowRadius;

    public final ColorStateList shadowColor;

    public final String fontFamily;

    public final int fontId;

    /**
     * Chooses the generic family in resolveFallbackTypeface: 1 is sans serif (the default when
     * unset), 2 serif, 3 monospace, and anything else DEFAULT.
     */
    public final int fontFamilyIndex;

    public final float letterSpacing;

    public final boolean hasLetterSpacing;

    public TextAppearance(Context context, int attrResId) {
        TypedArray appearance = context.obtainStyledAttributes(attrResId, AppearanceStyleables.TEXT_APPEARANCE_ATTRS);

        textSize = appearance.getDimension(0, 0.0f);

        textColor = MaterialResources.getColorStateList(context, appearance, 3);

        // The values at indexes 4 and 5, and the boolean at 14, are read but not kept.
        MaterialResources.getColorStateList(context, appearance, 4);

        MaterialResources.getColorStateList(context, appearance, 5);

        textStyle = appearance.getInt(2, 0);
        fontFamilyIndex = appearance.getInt(1, 1);

        // Index 12 wins when present; fontId and fontFamily both come from the same chosen index.
        int index = appearance.hasValue(12) ? 12 : 10;
        fontId = appearance.getResourceId(index, 0);
        fontFamily = appearance.getString(index);

        appearance.getBoolean(14, false);
        shadowColor = MaterialResources.getColorStateList(context, appearance, 6);
        shadowDx = appearance.getFloat(7, 0.0f);
        shadowDy = appearance.getFloat(8, 0.0f);
        shadowRadius = appearance.getFloat(9, 0.0f);
        appearance.recycle();

        // Letter spacing is applied later only when this attribute exists, so otherwise the paint
        // keeps its own spacing.
        TypedArray spacing = context.obtainStyledAttributes(attrResId, AppearanceStyleables.LETTER_SPACING_ATTRS);
        hasLetterSpacing = spacing.hasValue(0);
        letterSpacing = spacing.getFloat(0, 0.0f);
        spacing.recycle();
    }

    public final void resolveFallbackTypeface() {
        Typeface resolved = this.typeface;
        int style = this.textStyle;

        // When no typeface is set yet, the family name is tried first; a generic family is used
        // only if that yields nothing.
        if (resolved == null) {
            String family = this.fontFamily;
            if (family != null) {
                this.typeface = Typeface.create(family, style);
            }
        }

        if (this.typeface == null) {
            switch (this.fontFamilyIndex) {
                case 1:
                    this.typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    this.typeface = Typeface.SERIF;
                    break;
                case 3:
                    this.typeface = Typeface.MONOSPACE;
                    break;
                default:
                    this.typeface = Typeface.DEFAULT;
                    break;
            }
            // Example: index 3 with textStyle 1 gives MONOSPACE in bold.
            this.typeface = Typeface.create(this.typeface, style);
        }
    }

    public final Typeface loadTypeface(Context context) {
        if (fontResolved) {
            return typeface;
        }

        if (!context.isRestricted()) {
            try {
                int fontId = this.fontId;

                Typeface font;
                if (context.isRestricted()) {
                    font = null;
                } else {
                    font = FontResolver.loadFont(context, fontId, new TypedValue(), Typeface.NORMAL, null, false, false);
                }

                // typeface is overwritten even when the load returns null, and the fallback below
                // then replaces it.
                typeface = font;
                if (font != null) {
                    typeface = Typeface.create(font, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            }
        }

        // Reached after success or any caught exception, so a failed load still ends with a
        // fallback typeface and fontResolved true.
        resolveFallbackTypeface();
        fontResolved = true;
        return typeface;
    }

    public final void fetchFontAsync(Context context, MediaUtils callback) {
        if (hasFontResource(context)) {
            loadTypeface(context);
        } else {
            resolveFallbackTypeface();
        }

        int fontId = this.fontId;
        // No font resource: the fallback from above is final and is delivered immediately with
        // true.
        if (fontId == 0) {
            fontResolved = true;
        }
        if (fontResolved) {
            callback.setTextTypeface(typeface, true);
            return;
        }
        try {
            TypefaceConsumer consumer = new AsyncFontCallback(this, callback);

            if (context.isRestricted()) {
                // In a restricted context loading is skipped and the consumer fails at once with
                // -4.
                consumer.failWith(-4);
            } else {
                FontResolver.loadFont(context, fontId, new TypedValue(), Typeface.NORMAL, consumer, false, false);
            }
        } catch (Resources.NotFoundException e) {
            // A missing resource reports 1 and any other error -3 through setRenderMode. Both stop
            // further loading by marking the font resolved.
            fontResolved = true;
            callback.setRenderMode(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            fontResolved = true;
            callback.setRenderMode(-3);
        }
    }

    public final boolean hasFontResource(Context context) {
        int fontId = this.fontId;
        Typeface resolved = null;
        // A zero fontId or a restricted context reports false without asking FontResolver.
        if (fontId != 0) {
            if (!context.isRestricted()) {
                resolved = FontResolver.loadFont(context, fontId, new TypedValue(), Typeface.NORMAL, null, false, true);
            }
        }
        return resolved != null;
    }

    public final void updateDrawState(Context context, TextPaint paint, MediaUtils callback) {
        applyFontAsync(context, paint, callback);

        int textColor;
        ColorStateList textColors = this.textColor;
        if (textColors != null) {
            textColor = textColors.getColorForState(paint.drawableState, textColors.getDefaultColor());
        } else {
            // With no colour list, -16777216 is 0xFF000000, which is opaque black.
            textColor = -16777216;
        }
        paint.setColor(textColor);

        float shadowRadius = this.shadowRadius;
        float shadowDx = this.shadowDx;
        float shadowDy = this.shadowDy;
        int shadowColor;
        ColorStateList shadows = this.shadowColor;
        if (shadows != null) {
            shadowColor = shadows.getColorForState(paint.drawableState, shadows.getDefaultColor());
        } else {
            // With no shadow colour list the colour is 0, which is fully transparent.
            shadowColor = 0;
        }
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    public final void applyFontAsync(Context context, TextPaint paint, MediaUtils callback) {
        if (hasFontResource(context)) {
            Typeface resolved = loadTypeface(context);
            applyToPaint(context, paint, resolved);
        } else {
            resolveFallbackTypeface();
            Typeface resolved = typeface;
            applyToPaint(context, paint, resolved);
            // The paint already carries the fallback; the wrapper re-applies the fetched font to
            // this paint before notifying callback.
            PaintFontCallback wrapped = new PaintFontCallback(this, context, paint, callback);
            fetchFontAsync(context, wrapped);
        }
    }

    public final void applyToPaint(Context context, TextPaint paint, Typeface typeface) {

        // The weight-adjusted copy may be null, in which case the original typeface is kept.
        Typeface adjusted = TypefaceUtils.maybeCopyWithFontWeightAdjustment(context.getResources().getConfiguration(), typeface);
        if (adjusted != null) {
            typeface = adjusted;
        }
        paint.setTypeface(typeface);

        // Style bits the typeface itself lacks are faked on the paint
        int overrideStyle = (typeface.getStyle() ^ -1) & textStyle;
        // Example: textStyle 3 (bold italic) on a bold typeface gives ~1 & 3 = 2, so only italic
        // is faked, as a -0.25 skew.
        paint.setFakeBoldText((overrideStyle & 1) != 0);
        paint.setTextSkewX((overrideStyle & 2) != 0 ? -0.25f : 0.0f);
        paint.setTextSize(textSize);

        if (hasLetterSpacing) {
            paint.setLetterSpacing(letterSpacing);
        }
    }
}
