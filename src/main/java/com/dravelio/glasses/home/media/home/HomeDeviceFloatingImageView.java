/*
 * Gives an image a one-time entrance (alpha from 0 after a 300ms delay, starting scale 0.88) and
 * an endless 8dp up-and-down float. Both run only while the window is visible and the view-tree
 * lifecycle owner is at least RESUMED. observeLifecycle binds to that owner. If none is reachable
 * at attach, attachRunnable is posted. Hidden windows and onPause pause the float. Detach and
 * onDestroy unregister, force the final appearance and drop the float animator.
 */
package com.dravelio.glasses.home.media.home;

import app.callback.TaskRunner;

import app.home.TargetAnimatorUpdater;

import app.web.ViewAnimatorListener;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewTreeLifecycleOwner;

public class HomeDeviceFloatingImageView extends AppCompatImageView implements DefaultLifecycleObserver {
    private static final int FLOAT_HEIGHT_DP = 8;

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public final TaskRunner attachRunnable = new TaskRunner(this, 26);
    public ObjectAnimator fadeAnimator;
    public ObjectAnimator floatAnimator;
    public LifecycleOwner lifecycleOwner;
    public boolean hasAppeared;

    public HomeDeviceFloatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ObjectAnimator getOrCreateFloatingAnimator() {
        if (floatAnimator == null) {
            // Converts dp to pixels with the display density; at density 2.75, 8dp becomes 22px.
            float floatHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FLOAT_HEIGHT_DP, getResources().getDisplayMetrics());
            // A negative translation moves the view up, so each cycle rises from its rest
            // position.
            floatAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0f, -floatHeightPx);
            floatAnimator.setDuration(2000L);
            floatAnimator.setInterpolator(new PathInterpolator(0.42f, 0f, 0.58f, 1f));
            // REVERSE with INFINITE makes the view go up for 2000ms, come back down for 2000ms,
            // and repeat.
            floatAnimator.setRepeatMode(ValueAnimator.REVERSE);
            floatAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        return floatAnimator;
    }

    public final void observeLifecycle() {
        LifecycleOwner owner = ViewTreeLifecycleOwner.get(this);
        // Returns early when the owner is already observed, so the observer is never registered
        // twice.
        if (owner == null || owner == lifecycleOwner) {
            return;
        }
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(this);
            lifecycleOwner = null;
        }
        lifecycleOwner = owner;
        owner.getLifecycle().addObserver(this);
        // 0 is View.VISIBLE; the animations start at once only if the owner is already resumed and
        // the window is showing.
        if (lifecycleOwner != null && lifecycleOwner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0 && getWindowVisibility() == 0) {
            startFadeIn();
            startFloating();
        }
    }

    /**
     * Cancels any entrance and jumps to the finished look. Setting hasAppeared also stops later
     * startFadeIn calls from replaying the entrance.
     */
    public final void resetState() {
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        hasAppeared = true;
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
    }

    public final void startFadeIn() {
        // In this class hasAppeared is only ever set to true, so once it is set the entrance never
        // runs again. A running fadeAnimator also blocks a second start.
        if (hasAppeared || fadeAnimator != null) {
            return;
        }
        // When animator durations are scaled to zero, the view jumps straight to its final state.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            hasAppeared = true;
            setAlpha(1f);
            setScaleX(1f);
            setScaleY(1f);
            return;
        }

        fadeAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f);
        fadeAnimator.setStartDelay(300L);
        fadeAnimator.setDuration(700L);
        fadeAnimator.setInterpolator(new PathInterpolator(0.33f, 1f, 0.68f, 1f));
        fadeAnimator.addUpdateListener(new TargetAnimatorUpdater(this, 0));
        fadeAnimator.addListener(new ViewAnimatorListener(this, 5));
        fadeAnimator.start();
    }

    public final void startFloating() {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            setTranslationY(0f);
            return;
        }
        ObjectAnimator animator = getOrCreateFloatingAnimator();
        // Resuming keeps the current phase of a paused float instead of restarting from the rest
        // position.
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The starting pose of alpha 0 and scale 0.88 is set only when an entrance will run;
        // otherwise the view shows fully at once.
        boolean shouldAnimateEntrance = !hasAppeared && ValueAnimator.areAnimatorsEnabled();
        if (shouldAnimateEntrance) {
            setAlpha(0f);
            setScaleX(0.88f);
            setScaleY(0.88f);
        } else {
            setAlpha(1f);
            setScaleX(1f);
            setScaleY(1f);
        }
        observeLifecycle();
        // The lifecycle owner may not be reachable yet; retry after layout
        if (lifecycleOwner == null) {
            post(attachRunnable);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancels a pending retry so it cannot rebind to a lifecycle after detach.
        removeCallbacks(attachRunnable);
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(this);
            lifecycleOwner = null;
        }
        resetState();
        if (floatAnimator != null) {
            floatAnimator.cancel();
            floatAnimator = null;
        }
        // cancel() leaves the view at its current offset, so it is put back to rest explicitly.
        setTranslationY(0f);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Starts only when both the window and the lifecycle allow it; any other change pauses a
        // running float.
        if (visibility == View.VISIBLE && lifecycleOwner != null && lifecycleOwner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
            startFadeIn();
            startFloating();
        } else if (floatAnimator != null && floatAnimator.isStarted() && !floatAnimator.isPaused()) {
            floatAnimator.pause();
        }
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        if (getWindowVisibility() == View.VISIBLE) {
            startFadeIn();
            startFloating();
        }
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        if (floatAnimator != null && floatAnimator.isStarted() && !floatAnimator.isPaused()) {
            floatAnimator.pause();
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(this);
            lifecycleOwner = null;
        }
        resetState();
        if (floatAnimator != null) {
            floatAnimator.cancel();
            floatAnimator = null;
        }
        setTranslationY(0f);
    }
}
