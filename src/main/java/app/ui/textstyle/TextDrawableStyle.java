/*
 * Contract for a text view style. The Context-based getters resolve size limits, line count,
 * drawable padding, text size, letter and line spacing, and a drawable. The context-free getters
 * return text colors, selector backgrounds, a background color, stroke and tint lists, and a
 * highlight drawable.
 */
package app.ui.textstyle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public interface TextDrawableStyle {

    int getMinWidth(Context context);

    int getMaxWidth(Context context);

    int getMinHeight(Context context);

    int getMaxHeight(Context context);

    int getLineCount(Context context);

    int getDrawablePadding(Context context);

    float getTextSize(Context context);

    float getLetterSpacing(Context context);

    int getLineSpacing(Context context);

    Drawable getDrawable(Context context);

    ColorStateList getTextColors();

    SelectorDrawable getSelectedBackground();

    SelectorDrawable getStateBackground();

    ColorDrawable getBackgroundColor();

    ColorStateList getStrokeTint();

    ColorStateList getTintList();

    ColorDrawable getHighlightDrawable();
}
