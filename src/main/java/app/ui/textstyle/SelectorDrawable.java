/*
 * Final StateListDrawable subtype that adds nothing; TextDrawableStyle returns it for
 * state-dependent backgrounds.
 */
package app.ui.textstyle;

import android.graphics.drawable.StateListDrawable;

public final class SelectorDrawable extends StateListDrawable {}
