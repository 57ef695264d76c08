/*
 * Static helpers that keep all their state in view tags, so they need no fields. The tag for the
 * last selected state drives the decision to fade, and the tag for the alpha animation lets a
 * later change cancel an earlier fade.
 */
package app.view;

import app.home.PressAnimationListener;

import android.annotation.SuppressLint;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dravelio.glasses.R;

// Touch feedback and a short 0.72 -> 1.0 alpha fade when the selected flag flips.
public abstract class ViewHelper {

    @SuppressLint("ClickableViewAccessibility")
    public static void installTouchFeedback(View view) {
        // Every call installs a new PressAnimationListener, replacing any touch listener set on
        // the view earlier.
        view.setOnTouchListener(new PressAnimationListener(2));
    }

    public static void setSelectedAlpha(View view, boolean selected) {
        Object lastSelected = view.getTag(R.id.tag_last_selected_state);
        // The previous state is read before it is overwritten. On the first call there is no
        // Boolean tag yet, so alpha is set to 1 without animating.
        view.setTag(R.id.tag_last_selected_state, selected);
        if (lastSelected instanceof Boolean) {
            boolean lastValue = (Boolean) lastSelected;
            if (lastValue != selected) {
                Object animTag = view.getTag(R.id.tag_alpha_animation);
                // A running fade is cancelled first, so two animators never drive the same alpha.
                if (animTag instanceof ObjectAnimator) {
                    ((ObjectAnimator) animTag).cancel();
                }

                // When animators are disabled, for example when the system animation scale is
                // zero, alpha jumps straight to 1.
                if (!ValueAnimator.areAnimatorsEnabled()) {
                    view.setAlpha(1.0f);
                } else {
                    // The fade always starts at 0.72, whatever the current alpha is. It is stored
                    // in a tag so that the next flip can cancel it.
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.72f, 1.0f);
                    alphaAnimator.setDuration(200L);
                    alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    view.setTag(R.id.tag_alpha_animation, alphaAnimator);
                    alphaAnimator.start();
                }
            } else {
                // Setting the same state again snaps alpha to 1 without animating.
                view.setAlpha(1.0f);
            }
        } else {
            view.setAlpha(1.0f);
        }
    }
}
