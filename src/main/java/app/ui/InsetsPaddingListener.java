/*
 * Applies window insets as view padding on top of a fixed base padding given at construction. The
 * mode chooses which insets are added.
 */
package app.ui;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.graphics.Insets;


import android.view.View;

import com.dravelio.glasses.users.guide.LocationPermissionGuideActivity;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {

    public final int bottom;
    public final int left;
    public final int mode;
    public final int right;
    public final int top;

    public InsetsPaddingListener(int i, int i2, int i3, int i4, int i5) {
        this.mode = i5;
        this.left = i;
        this.top = i2;
        this.right = i3;
        this.bottom = i4;
    }

    // Mode 0 pads for the status bar only; any other mode pads for system bars and display cutout.
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View target, WindowInsetsCompat insets) {
        switch (this.mode) {
            case 0:
                // Only the top padding grows: a base top of 16 plus a 24 px status bar gives a top
                // padding of 40. The other sides keep their base values.
                target.setPadding(this.left, insets.getInsets(1).top + this.top, this.right, this.bottom);
                return insets;
            default:
                int guideState = LocationPermissionGuideActivity.guideState;
                Insets systemInsets = insets.getInsets(135);
                // Each side adds its own inset to its own base value.
                target.setPadding(this.left + systemInsets.left, this.top + systemInsets.top, this.right + systemInsets.right, this.bottom + systemInsets.bottom);
                // The insets are returned unchanged, so child views still receive them.
                return insets;
        }
    }
}
