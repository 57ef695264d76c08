/*
 * Supplies one look for views with press and focus feedback, choosing every value from the integer
 * styleType fixed at construction. The size and padding getters give only style 3 its own values
 * and defer to the StorageDirs implementation for all other styles. The colour, drawable and
 * selector getters give styles 0, 1 and 2 their own values and send every other number, 3
 * included, to a fallback branch. Nothing changes after construction, so the getters can be called
 * in any order, and the ColorDrawable and selector getters build new objects on each call.
 */
package app.ui.ripple;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import app.ui.textstyle.SelectorDrawable;

import com.dravelio.glasses.R;
import theme.StorageDirs;

public final class RippleStyle extends StorageDirs {
    /**
     * Picks the branch in every getter. The constructor takes any int unchecked: a value outside 0
     * to 3 gets the superclass sizes and the fallback colours.
     */
    public final int styleType;

    public RippleStyle(int styleType) {
        this.styleType = styleType;
    }

    @Override
    public float getIconSize(Context context) {
        switch (styleType) {
            case 3:
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Rounds half up to a whole pixel by adding 0.5 and truncating, then returns it
                // widened to float. With scaledDensity 2.0 this gives 32.5, truncated to 32; with
                // 2.75 it gives 44.5, truncated to 44. scaledDensity follows the user's font-size
                // setting, so the icon scales with text.
                return (int) (16 * metrics.scaledDensity + 0.5f);
            default:
                return super.getIconSize(context);
        }
    }

    /**
     * Like every size getter here, only style 3 has its own value. The other styles defer to the
     * superclass, so a change there reaches styles 0, 1, 2 and unknown numbers.
     */
    @Override
    public int getMinHeight(Context context) {
        switch (styleType) {
            case 3:
                return StorageDirs.dpToPx(context, 24);
            default:
                return super.getMinHeight(context);
        }
    }

    @Override
    public int getSmallPadding(Context context) {
        switch (styleType) {
            case 3:
                return StorageDirs.dpToPx(context, 8);
            default:
                return super.getSmallPadding(context);
        }
    }

    /**
     * For style 3, large and medium padding are both 16 dp, and the XLarge, XXLarge and XXXLarge
     * paddings are all 24 dp, so these sizes do not grow step by step for this style.
     */
    @Override
    public int getLargePadding(Context context) {
        switch (styleType) {
            case 3:
                return StorageDirs.dpToPx(context, 16.0f);
            default:
                return super.getLargePadding(context);
        }
    }

    @Override
    public int getMediumPadding(Context context) {
        switch (styleType) {
            case 3:
                return StorageDirs.dpToPx(context, 16.0f);
            default:
                return super.getMediumPadding(context);
        }
    }

    @Override
    public int getXLargePadding(Context context) {
        switch (styleType) {
            case 3:
                return StorageDirs.dpToPx(context, 24);
            default:
                return super.getXLargePadding(context);
        }
    }

    @Override
    public int getXXLargePadding(Context context) {
        switch (styleType) {
            case 3:
                return StorageDirs.dpToPx(context, 24.0f);
            default:
                return super.getXXLargePadding(context);
        }
    }

    @Override
    public int getXXXLargePadding(Context context) {
        switch (styleType) {
            case 3:
                return StorageDirs.dpToPx(context, 24);
            default:
                return super.getXXXLargePadding(context);
        }
    }

    @Override
    public float getTextSize(Context context) {
        switch (styleType) {
            case 3:
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Uses the same half-up rounding as the icon size at 14: scaledDensity 3.0 gives
                // 42.5, returned as 42.0.
                return (int) (14 * metrics.scaledDensity + 0.5f);
            default:
                return super.getTextSize(context);
        }
    }

    /**
     * Colour ints are ARGB with alpha in the high byte. Style 2 and the fallback both return fully
     * transparent. Each call builds its own ColorDrawable, so one caller changing bounds or alpha
     * does not alter another's.
     */
    @Override
    public final ColorDrawable getPrimaryDrawable() {
        switch (styleType) {
            case 0:
                return new ColorDrawable(0xFFECECEC);
            case 1:
                return new ColorDrawable(0xFFFFFFFF);
            case 2:
                return new ColorDrawable(Color.TRANSPARENT);
            default:
                return new ColorDrawable(Color.TRANSPARENT);
        }
    }

    /**
     * Here the fallback returns opaque black like style 1, whereas in the primary drawable it
     * returned transparent like style 2.
     */
    @Override
    public final ColorDrawable getSecondaryDrawable() {
        switch (styleType) {
            case 0:
                return new ColorDrawable(0xFFFFFFFF);
            case 1:
                return new ColorDrawable(Color.BLACK);
            case 2:
                return new ColorDrawable(Color.TRANSPARENT);
            default:
                return new ColorDrawable(Color.BLACK);
        }
    }

    /**
     * The fallback repeats style 1's value, and so does the fallback of getTextColor, so style 3
     * and unknown numbers take style 1's accent and text colours.
     */
    @Override
    public final ColorStateList getAccentColor() {
        switch (styleType) {
            case 0:
                return ColorStateList.valueOf(0xFF666666);
            case 1:
                return ColorStateList.valueOf(0xCCFFFFFF);
            case 2:
                return ColorStateList.valueOf(0xFFFFFFFF);
            default:
                return ColorStateList.valueOf(0xCCFFFFFF);
        }
    }

    @Override
    public final ColorStateList getTextColor() {
        switch (styleType) {
            case 0:
                return ColorStateList.valueOf(0xFF222222);
            case 1:
                return ColorStateList.valueOf(0xEEFFFFFF);
            case 2:
                return ColorStateList.valueOf(0xFFFFFFFF);
            default:
                return ColorStateList.valueOf(0xEEFFFFFF);
        }
    }

    @Override
    public final ColorStateList getSecondaryTextColor() {
        switch (styleType) {
            case 0:
                return ColorStateList.valueOf(0xFFA4A4A4);
            case 1:
                return ColorStateList.valueOf(0xCCFFFFFF);
            case 2:
                return ColorStateList.valueOf(0xFFFFFFFF);
            // This is the only getter here whose fallback matches none of the numbered styles: it
            // returns an opaque colour of its own instead of style 1's 0xCCFFFFFF.
            default:
                return ColorStateList.valueOf(0xFF06C0FF);
        }
    }
    /**
     * Loads a drawable resource resolved against the context's theme, so theme attributes inside
     * the resource take that theme's values. Styles 1 and 2 load the same resource.
     */
    @Override
    public final Drawable getIconDrawable(Context context) {
        switch (styleType) {
            case 0:
                return context.getResources().getDrawable(R.drawable.ripple_bg_primary,context.getTheme());
            case 1:
                return context.getResources().getDrawable(R.drawable.ripple_bg_secondary,context.getTheme());
            case 2:
                return context.getResources().getDrawable(R.drawable.ripple_bg_secondary,context.getTheme());
            default:
                return context.getResources().getDrawable(R.drawable.ripple_bg_default,context.getTheme());
        }
    }

    /**
     * Builds a three-entry selector for each style, added in a fixed order: pressed, then focused,
     * then an empty state set that requires nothing. Keep that order so the pressed and focused
     * entries come before the catch-all. Every call creates new drawables and a new selector, so
     * no two callers share one.
     */
    @Override
    public final SelectorDrawable createStateBackground() {
        switch (styleType) {
            case 0:
                ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
                // Style 0 overlays black at alpha 0x0C (12 of 255, about 5 percent) when pressed
                // or focused, and stays transparent otherwise.
                ColorDrawable pressedDrawableLightBlue = new ColorDrawable(0x0C000000);
                ColorDrawable focusedDrawableLightBlue = new ColorDrawable(0x0C000000);

                SelectorDrawable stateListDrawableLightBlue = new SelectorDrawable();
                stateListDrawableLightBlue.addState(new int[]{android.R.attr.state_pressed}, pressedDrawableLightBlue);
                stateListDrawableLightBlue.addState(new int[]{android.R.attr.state_focused}, focusedDrawableLightBlue);
                stateListDrawableLightBlue.addState(new int[]{}, transparent);
                return stateListDrawableLightBlue;
            case 1:
                ColorDrawable transparentWhite = new ColorDrawable(Color.TRANSPARENT);
                // Style 1 overlays white at alpha 0x66 (102 of 255, 40 percent).
                ColorDrawable pressedDrawableWhite = new ColorDrawable(0x66FFFFFF);
                ColorDrawable focusedDrawableWhite = new ColorDrawable(0x66FFFFFF);

                SelectorDrawable stateListDrawableWhite = new SelectorDrawable();

                // 按下状态
                stateListDrawableWhite.addState(new int[]{android.R.attr.state_pressed}, pressedDrawableWhite);
                // 获取焦点状态
                stateListDrawableWhite.addState(new int[]{android.R.attr.state_focused}, focusedDrawableWhite);
                // 默认状态
                stateListDrawableWhite.addState(new int[]{}, transparentWhite);

                return stateListDrawableWhite;
            case 2:
                // Style 2 uses black at alpha 0x22 (34 of 255, about 13 percent).
                ColorDrawable transparent1 = new ColorDrawable(Color.TRANSPARENT);
                ColorDrawable pressedDrawableBlackTranslucent = new ColorDrawable(0x22000000); // 半透明黑色
                ColorDrawable focusedDrawableBlackTranslucent = new ColorDrawable(0x22000000); // 半透明黑色

                SelectorDrawable stateListDrawableBlackTranslucent = new SelectorDrawable();

                // 按下状态
                stateListDrawableBlackTranslucent.addState(new int[]{android.R.attr.state_pressed}, pressedDrawableBlackTranslucent);
                // 获取焦点状态
                stateListDrawableBlackTranslucent.addState(new int[]{android.R.attr.state_focused}, focusedDrawableBlackTranslucent);
                // 默认状态
                stateListDrawableBlackTranslucent.addState(new int[]{}, transparent1);

                return stateListDrawableBlackTranslucent;
            default:
                // All three entries are transparent in this branch, so style 3 and unknown numbers
                // show no visible change on press or focus.
                ColorDrawable transparent2 = new ColorDrawable(Color.TRANSPARENT);
                ColorDrawable pressedDrawableBlackTranslucent2 = new ColorDrawable(Color.TRANSPARENT);
                ColorDrawable focusedDrawableBlackTranslucent2 = new ColorDrawable(Color.TRANSPARENT);

                SelectorDrawable stateListDrawableBlackTranslucent2 = new SelectorDrawable();

                // 按下状态
                stateListDrawableBlackTranslucent2.addState(new int[]{android.R.attr.state_pressed}, pressedDrawableBlackTranslucent2);
                // 获取焦点状态
                stateListDrawableBlackTranslucent2.addState(new int[]{android.R.attr.state_focused}, focusedDrawableBlackTranslucent2);
                // 默认状态
                stateListDrawableBlackTranslucent2.addState(new int[]{}, transparent2);

                return stateListDrawableBlackTranslucent2;
        }
    }

    /**
     * Builds selectors that match createStateBackground case for case. The two methods share no
     * code, so a change meant for both must be made in each.
     */
    @Override
    public final SelectorDrawable createRippleBackground() {
        switch (styleType) {
            case 0:
                ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
                ColorDrawable pressedDrawableLightBlue = new ColorDrawable(0x0C000000);
                ColorDrawable focusedDrawableLightBlue = new ColorDrawable(0x0C000000);

                SelectorDrawable stateListDrawableLightBlue = new SelectorDrawable();
                stateListDrawableLightBlue.addState(new int[]{android.R.attr.state_pressed}, pressedDrawableLightBlue);
                stateListDrawableLightBlue.addState(new int[]{android.R.attr.state_focused}, focusedDrawableLightBlue);
                stateListDrawableLightBlue.addState(new int[]{}, transparent);
                return stateListDrawableLightBlue;
            case 1:
                ColorDrawable transparentWhite = new ColorDrawable(Color.TRANSPARENT);
                ColorDrawable pressedDrawableWhite = new ColorDrawable(0x66FFFFFF);
                ColorDrawable focusedDrawableWhite = new ColorDrawable(0x66FFFFFF);

                SelectorDrawable stateListDrawableWhite = new SelectorDrawable();

                // 按下状态
                stateListDrawableWhite.addState(new int[]{android.R.attr.state_pressed}, pressedDrawableWhite);
                // 获取焦点状态
                stateListDrawableWhite.addState(new int[]{android.R.attr.state_focused}, focusedDrawableWhite);
                // 默认状态
                stateListDrawableWhite.addState(new int[]{}, transparentWhite);

                return stateListDrawableWhite;
            case 2:
                ColorDrawable transparent1 = new ColorDrawable(Color.TRANSPARENT);
                ColorDrawable pressedDrawableBlackTranslucent = new ColorDrawable(0x22000000); // 半透明黑色
                ColorDrawable focusedDrawableBlackTranslucent = new ColorDrawable(0x22000000); // 半透明黑色

                SelectorDrawable stateListDrawableBlackTranslucent = new SelectorDrawable();

                // 按下状态
                stateListDrawableBlackTranslucent.addState(new int[]{android.R.attr.state_pressed}, pressedDrawableBlackTranslucent);
                // 获取焦点状态
                stateListDrawableBlackTranslucent.addState(new int[]{android.R.attr.state_focused}, focusedDrawableBlackTranslucent);
                // 默认状态
                stateListDrawableBlackTranslucent.addState(new int[]{}, transparent1);

                return stateListDrawableBlackTranslucent;
            default:
                ColorDrawable transparent2 = new ColorDrawable(Color.TRANSPARENT);
                ColorDrawable pressedDrawableBlackTranslucent2 = new ColorDrawable(Color.TRANSPARENT);
                ColorDrawable focusedDrawableBlackTranslucent2 = new ColorDrawable(Color.TRANSPARENT);

                SelectorDrawable stateListDrawableBlackTranslucent2 = new SelectorDrawable();

                // 按下状态
                stateListDrawableBlackTranslucent2.addState(new int[]{android.R.attr.state_pressed}, pressedDrawableBlackTranslucent2);
                // 获取焦点状态
                stateListDrawableBlackTranslucent2.addState(new int[]{android.R.attr.state_focused}, focusedDrawableBlackTranslucent2);
                // 默认状态
                stateListDrawableBlackTranslucent2.addState(new int[]{}, transparent2);

                return stateListDrawableBlackTranslucent2;
        }
    }
}
