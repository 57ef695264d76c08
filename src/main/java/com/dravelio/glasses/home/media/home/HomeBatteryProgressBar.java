/*
 * Shows a horizontal 0–100 bar drawn by a LevelBarDrawable on a software layer. stopAnimation
 * drops the posted progressRunnable, clears the animating flag and tears down any ObjectAnimator.
 * On detach, a saved progress value, if one is flagged, is applied without animation and
 * resumePending is set.
 */
package com.dravelio.glasses.home.media.home;

import app.callback.TaskRunner;

import app.home.LevelBarDrawable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class HomeBatteryProgressBar extends ProgressBar {
    public final TaskRunner progressRunnable = new TaskRunner(this, 25);

    public ObjectAnimator animator;

    public boolean animating;

    public int savedProgress;

    public boolean hasSavedProgress;

    public boolean resumePending;

    public HomeBatteryProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style attribute makes the view a determinate bar, not a spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
        setPadding(0, 0, 0, 0);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setProgressDrawable(new LevelBarDrawable(context));
    }

    public final void stopAnimation() {
        removeCallbacks(progressRunnable);
        animating = false;
        if (animator != null) {
            // Listeners are removed before cancel() so that cancelling does not fire their cancel
            // and end callbacks.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        stopAnimation();
        if (hasSavedProgress) {
            resumePending = true;
            // The false argument applies savedProgress at once, with no animated transition.
            setProgress(savedProgress, false);
        }
        super.onDetachedFromWindow();
    }
}
