/*
 * Radio button that can take its button tint from theme colors instead of a tint set in XML. The
 * tint list is built once and cached in tintList. setUseMaterialThemeColors installs it or removes
 * it, and onAttachedToWindow reinstalls it when the flag is on but no tint is present.
 */
package app.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.android.material.color.MaterialColors;
import app.widget.ButtonTintHelper;

public final class ThemedRadioButton extends AppCompatRadioButton {
    /**
     * ColorStateList chooses the first set that matches the view's state, so each entry's color
     * must sit at the same index in the colors array.
     */
    public static final int[][] STATE_SETS = {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    public android.content.res.ColorStateList tintList;
    /**
     * Defaults to false, so onAttachedToWindow applies no tint unless
     * setUseMaterialThemeColors(true) was called earlier.
     */
    public boolean useThemeColors;

    public ThemedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each color is built by layering an overlay color at the given alpha onto the base color. An
     * enabled checked button gets the first theme color at full strength. An enabled unchecked
     * button gets the second at 0.54, and both disabled states get it at 0.38.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            int dynamicASLPrimaryColor = MaterialColors.getColor(this, 2130968939);
            int dynamicASLErrorSecondaryColor = MaterialColors.getColor(this, 2130968958);
            int dynamicASLSecondaryColor = MaterialColors.getColor(this, 2130968981);
            // One color per entry of STATE_SETS, in the same order
            int[] colors = new int[4];
            colors[0] = MaterialColors.layer(dynamicASLSecondaryColor, dynamicASLPrimaryColor, 1.0f);
            colors[1] = MaterialColors.layer(dynamicASLSecondaryColor, dynamicASLErrorSecondaryColor, 0.54f);
            colors[2] = MaterialColors.layer(dynamicASLSecondaryColor, dynamicASLErrorSecondaryColor, 0.38f);
            colors[3] = MaterialColors.layer(dynamicASLSecondaryColor, dynamicASLErrorSecondaryColor, 0.38f);
            final ColorStateList switchStyleColors = new ColorStateList(STATE_SETS, colors);
            this.tintList = switchStyleColors;
            // Cached, so later calls reuse this list even if the theme colors change after the
            // first build.
            return switchStyleColors;
        } else {
            return tintList;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only reapplies when no button tint is currently set, so a tint chosen elsewhere is left
        // as it is.
        if (useThemeColors && ButtonTintHelper.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean z) {
        useThemeColors = z;
        if (z) {
            ButtonTintHelper.setButtonTintList(this, getMaterialThemeColorsTintList());
            return;
        }
        // Passing null removes the themed tint. The cached list is kept for the next time the flag
        // is enabled.
        ButtonTintHelper.setButtonTintList(this, null);
    }
}
