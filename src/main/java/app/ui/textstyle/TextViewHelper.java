/*
 * Static helpers that style a TextView. They resolve relative gravity to one of the four compound
 * drawable slots, map integer codes to ellipsize modes and typefaces, size drawables with
 * aspect-ratio scaling, tint drawables, and switch ellipsizing with marquee setup.
 * setCompoundDrawables keeps each drawable's current bounds, so a drawable needs bounds from
 * setDrawableSize before setCompoundDrawableAtGravity shows it at a given size.
 */
package app.ui.textstyle;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public abstract class TextViewHelper {

    public static boolean hasTextOrDrawables(TextView textView) {
        if (!TextUtils.isEmpty(textView.getText())) return true;
        Drawable[] drawables = textView.getCompoundDrawables();
        for (Drawable d : drawables) if (d != null) return true;
        return false;
    }

    /**
     * Codes 1 to 4 map to START, MIDDLE, END and MARQUEE; any other code, such as 0, yields null,
     * which setEllipsize treats as no ellipsizing.
     */
    public static TextUtils.TruncateAt toTruncateAt(int v) {
        switch (v) {
            case 1: return TextUtils.TruncateAt.START;
            case 2: return TextUtils.TruncateAt.MIDDLE;
            case 3: return TextUtils.TruncateAt.END;
            case 4: return TextUtils.TruncateAt.MARQUEE;
            default: return null;
        }
    }

    public static Drawable getCompoundDrawableForGravity(TextView textView, int gravity) {
        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        // START and END become LEFT or RIGHT according to the layout direction. The array order is
        // left, top, right, bottom, and combined values such as TOP|LEFT match no case and yield
        // null.
        int absoluteGravity = Gravity.getAbsoluteGravity(gravity, textView.getResources().getConfiguration().getLayoutDirection());
        switch (absoluteGravity) {
            case Gravity.LEFT:
                return compoundDrawables[0];
            case Gravity.TOP:
                return compoundDrawables[1];
            case Gravity.RIGHT:
                return compoundDrawables[2];
            case Gravity.BOTTOM:
                return compoundDrawables[3];
            default:
                return null;
        }
    }

    public static Typeface typefaceForStyle(int style) {
        switch (style) {
            case 1: return Typeface.DEFAULT_BOLD;
            // Codes 2 and 3 both give MONOSPACE; every other code, including 0, falls back to
            // DEFAULT.
            case 2:
            case 3: return Typeface.MONOSPACE;
            default: return Typeface.DEFAULT;
        }
    }

    public static void setDrawableSize(Drawable drawable, int maxWidth, int maxHeight) {
        if (drawable == null) return;
        if (maxWidth <= 0 && maxHeight <= 0) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else if (maxWidth > 0 && maxHeight > 0) {
            drawable.setBounds(0, 0, maxWidth, maxHeight);
        } else {
            // Only one limit is positive here, and an unknown intrinsic size is replaced by the
            // matching limit. Example: maxWidth 48, maxHeight 0 and intrinsic 100x50 give height
            // 48*50/100 = 24, so the bounds are 48x24; integer division truncates.
            int originalWidth = drawable.getIntrinsicWidth();
            int originalHeight = drawable.getIntrinsicHeight();
            if (originalWidth <= 0) originalWidth = maxWidth;
            if (originalHeight <= 0) originalHeight = maxHeight;

            if (maxWidth > 0) {
                // 宽度优先，按比例缩放
                int newHeight = maxWidth * originalHeight / originalWidth;
                drawable.setBounds(0, 0, maxWidth, newHeight);
            } else {
                // 高度优先，按比例缩放
                int newWidth = maxHeight * originalWidth / originalHeight;
                drawable.setBounds(0, 0, newWidth, maxHeight);
            }
        }
    }

    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable == null || color == 0) return;
        // mutate keeps the filter from reaching other drawables that share the same constant
        // state. SRC_IN paints the color only over the drawable's opaque pixels, and a color of 0
        // is treated as no tint.
        drawable.mutate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setCompoundDrawableAtGravity(TextView textView, Drawable drawable, int gravity) {
        // Every call sets all four slots, so the drawable replaces whatever was on the other
        // sides, and an unmatched gravity clears them all.
        int absoluteGravity = Gravity.getAbsoluteGravity(gravity, textView.getResources().getConfiguration().getLayoutDirection());
        switch (absoluteGravity) {
            case Gravity.LEFT:
                textView.setCompoundDrawables(drawable, null, null, null);
                break;
            case Gravity.TOP:
                textView.setCompoundDrawables(null, drawable, null, null);
                break;
            case Gravity.RIGHT:
                textView.setCompoundDrawables(null, null, drawable, null);
                break;
            case Gravity.BOTTOM:
                textView.setCompoundDrawables(null, null, null, drawable);
                break;
            default:
                textView.setCompoundDrawables(null, null, null, null);
        }
    }

    public static void setEllipsizeMode(TextView textView, TextUtils.TruncateAt mode) {
        // Returns early when the mode is unchanged, so marquee setup only happens on a switch to
        // MARQUEE.
        if (textView.getEllipsize() == mode) return;
        textView.setEllipsize(mode);

        // Marquee scrolling needs the view to be selected, and it is made focusable as well; a
        // repeat limit of -1 scrolls forever.
        if (mode == TextUtils.TruncateAt.MARQUEE) {
            if (!textView.isSelected()) {
                textView.setSelected(true);
            }
            if (!textView.isFocusable()) {
                textView.setFocusable(true);
            }
            textView.setMarqueeRepeatLimit(-1);
        }
    }
}
