/*
 * Animator update listener that writes each animated value into the view's layout height, keeps
 * the width fixed, and reapplies the params.
 */
package ui.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Applies the animated height value and a fixed width to the view's LayoutParams.
 */
public final class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final int width;

    public HeightAnimatorListener(View view, int width) {
        this.view = view;
        this.width = width;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        Object height = animation.getAnimatedValue();
        // The animated value must be an Integer, as from ValueAnimator.ofInt; a float animator
        // would throw ClassCastException here.
        HeightAnimatorListener.applySize(this.view, this.width, (Integer) height);
    }

    private static void applySize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.height = height;
        params.width = width;

        // Setting the params back is what requests a new layout; changing the fields alone does
        // not.
        view.setLayoutParams(params);
    }
}
