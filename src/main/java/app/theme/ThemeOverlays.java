/*
 * Wraps a Context in a themed BaseBinding2 when the view's attributes or style name an overlay
 * resource. It returns the given context unchanged when no overlay is set or the context already
 * carries that same theme, and otherwise it also applies the view's own theme attribute on top of
 * the wrapper.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import themed.BaseBinding2;

public abstract class ThemeOverlays {
    public static final int[] THEME_ATTRS = {android.R.attr.theme, 2130970032};
    public static final int[] OVERLAY_ATTRS = {2130969542};

    public static Context wrapWithOverlay(Context context, AttributeSet attributeSet, int i, int i2) {
        // Index 0 of the result corresponds to the only entry in OVERLAY_ATTRS, and 0 means no
        // overlay resource is set.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, OVERLAY_ATTRS, i, i2);
        int resourceId2 = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        boolean z = context instanceof BaseBinding2;
        // This check stops a context that is already wrapped with the same theme id from being
        // wrapped again.
        if (resourceId2 == 0 || (z && ((BaseBinding2) context).themeResId == resourceId2)) {
            return context;
        }
        BaseBinding2 baseBinding2 = new BaseBinding2(context, resourceId2);
        int[] iArr = THEME_ATTRS;
        // The indexes read below follow the order of THEME_ATTRS: 0 is android:theme and 1 is the
        // second attribute.
        TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(attributeSet, iArr);
        int resourceId = obtainStyledAttributes2.getResourceId(0, 0);
        int resourceId3 = obtainStyledAttributes2.getResourceId(1, 0);
        obtainStyledAttributes2.recycle();
        // Fall back to the second theme attribute when android:theme is not set
        if (resourceId == 0) {
            resourceId = resourceId3;
        }
        if (resourceId != 0) {
            // The second argument, true, forces the style's values to replace any values the
            // overlay already set.
            baseBinding2.getTheme().applyStyle(resourceId, true);
        }
        return baseBinding2;
    }
}
