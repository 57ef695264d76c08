/*
 * Animator listener used when a slide animation ends. It clears the view's X translation, then
 * re-applies the slide at progress 0 with the stored gravity and direction, so the scales and
 * pivots return to their progress-0 values.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class SlideEndListener extends AnimatorListenerAdapter {
    public final int gravity;
    public final SlideHelper slideHelper;
    public final boolean entering;

    public SlideEndListener(SlideHelper slideHelper, boolean entering, int gravity) {
        super();
        this.slideHelper = slideHelper;
        this.entering = entering;
        this.gravity = gravity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        SlideHelper slideHelper = this.slideHelper;
        slideHelper.view.setTranslationX(0.0f);
        slideHelper.applySlide(0.0f, this.gravity, this.entering);
    }
}
