package theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.ui.textstyle.SelectorDrawable;

/**
 * The base of a title bar style: the bar's sizes (dp, or sp for text and icons, in pixels for the
 * given context), which a style overrides where it differs, and its colours and drawables, which
 * each style gives.
 */
public abstract class StorageDirs {

    public static int dpToPx(Context context, float dp) {
        return storage.StorageDirs.dpToPx(context, dp);
    }

    private static float spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public float getIconSize(Context context) {
        return spToPx(context, 18);
    }

    public int getMinHeight(Context context) {
        return dpToPx(context, 48);
    }

    public int getSmallPadding(Context context) {
        return dpToPx(context, 4);
    }

    public int getMediumPadding(Context context) {
        return dpToPx(context, 8);
    }

    public int getLargePadding(Context context) {
        return dpToPx(context, 12);
    }

    public int getXLargePadding(Context context) {
        return dpToPx(context, 16);
    }

    public int getXXLargePadding(Context context) {
        return dpToPx(context, 20);
    }

    public int getXXXLargePadding(Context context) {
        return dpToPx(context, 24);
    }

    public float getTextSize(Context context) {
        return spToPx(context, 16);
    }

    public abstract ColorDrawable getPrimaryDrawable();

    public abstract ColorDrawable getSecondaryDrawable();

    public abstract ColorStateList getAccentColor();

    public abstract ColorStateList getTextColor();

    public abstract ColorStateList getSecondaryTextColor();

    public abstract Drawable getIconDrawable(Context context);

    public abstract SelectorDrawable createStateBackground();

    public abstract SelectorDrawable createRippleBackground();
}
