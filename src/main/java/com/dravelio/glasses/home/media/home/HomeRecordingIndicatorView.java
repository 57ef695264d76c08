/*
 * Draws a red recording dot inside a ring, pulsed by an endless reversing 0-to-1 animator with an
 * update listener. onDraw turns pulseProgress into alpha values. The pulse runs only when active,
 * shown, window-visible and the lifecycle owner is at least RESUMED. startPulse checks all of
 * these each time it is called. Visibility and lifecycle changes pause it. Deactivation, detach
 * and destroy cancel it and reset the progress to 0.
 */
package com.dravelio.glasses.home.media.home;

import app.callback.TaskRunner;

import app.home.TargetAnimatorUpdater;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewTreeLifecycleOwner;

public class HomeRecordingIndicatorView extends View implements DefaultLifecycleObserver {
    public static final int RECORDING_RED = Color.rgb(212, 32, 32);

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TaskRunner attachRunnable = new TaskRunner(this, 28);

    public ValueAnimator pulseAnimator;

    public LifecycleOwner lifecycleOwner;

    public float pulseProgress;

    /**
     * When true, the ring brightens as the core fades, moving in the opposite phase.
     */
    public boolean counterPulse;

    public boolean active;

    public HomeRecordingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(RECORDING_RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(RECORDING_RED);
    }

    /**
     * Built lazily. stopPulse sets the field to null, so the next start builds a new animator.
     */
    private ValueAnimator getOrCreatePulseAnimator() {
        if (pulseAnimator == null) {
            pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
            pulseAnimator.setDuration(750L);
            pulseAnimator.setInterpolator(new LinearInterpolator());
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.addUpdateListener(new TargetAnimatorUpdater(this, 1));
        }
        return pulseAnimator;
    }

    public final void startPulse() {
        // Any failed condition leaves the animator as it is. Callers pause or stop it themselves.
        if (!active || !isShown() || getWindowVisibility() != VISIBLE || lifecycleOwner == null
                || lifecycleOwner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) < 0) {
            return;
        }

        // With animations disabled, the dot is drawn still at progress 0, with the core fully
        // opaque.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            pulseProgress = 0f;
            invalidate();
            return;
        }

        ValueAnimator animator = getOrCreatePulseAnimator();
        if (animator.isPaused()) {
            animator.resume();
            return;
        }
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public final void pausePulse() {
        if (pulseAnimator != null && pulseAnimator.isStarted() && !pulseAnimator.isPaused()) {
            pulseAnimator.pause();
        }
    }

    public final void stopPulse() {
        if (pulseAnimator != null) {
            // The reset to 0 makes the stopped indicator draw at its resting alpha.
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        pulseProgress = 0f;
        invalidate();
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        startPulse();
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        pausePulse();
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(this);
            lifecycleOwner = null;
        }
        stopPulse();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        LifecycleOwner owner = ViewTreeLifecycleOwner.get(this);
        // Mirrors the floating image view: it binds to the view-tree owner once, rebinding only
        // when the owner changes.
        if (owner != null && owner != lifecycleOwner) {
            if (lifecycleOwner != null) {
                lifecycleOwner.getLifecycle().removeObserver(this);
                lifecycleOwner = null;
            }
            lifecycleOwner = owner;
            lifecycleOwner.getLifecycle().addObserver(this);
            // startPulse still checks active and visibility, so binding alone does not start the
            // pulse.
            startPulse();
        }
        // The lifecycle owner may not be reachable yet; retry after layout
        if (lifecycleOwner == null) {
            post(attachRunnable);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(attachRunnable);
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(this);
            lifecycleOwner = null;
        }
        stopPulse();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the shorter side so both circles fit in a centered square.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0f) {
            return;
        }

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Sizes are in twelfths of size. At size 48 the core radius is about 13.3 and the ring
        // radius 22.5, with stroke 3. The ring's outer edge (22.5 + 1.5 = 24) then meets the
        // view's half-size exactly.
        float coreRadius = size * 3.333f / 12f;
        float ringRadius = size * 5.625f / 12f;
        // The stroke is clamped to at least 1px so small views still show a ring.
        strokePaint.setStrokeWidth(Math.max(1f, size * 0.75f / 12f));

        // expandProgress peaks at 0.72, so the core fades only to alpha 0.28 (about 71 of 255). At
        // pulseProgress 1 the counter ring is at 1.0 (255), while the normal ring matches the core
        // at 0.28.
        float expandProgress = pulseProgress * 0.72f;
        float coreAlpha = 1f - expandProgress;
        float ringBaseAlpha = counterPulse ? 0.28f + expandProgress : 1f - expandProgress;
        fillPaint.setAlpha(Math.round(255f * coreAlpha));
        strokePaint.setAlpha(Math.round(255f * ringBaseAlpha));

        canvas.drawCircle(centerX, centerY, coreRadius, fillPaint);
        canvas.drawCircle(centerX, centerY, ringRadius, strokePaint);
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            startPulse();
        } else {
            pausePulse();
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            startPulse();
        } else {
            pausePulse();
        }
    }

    /**
     * Deactivating stops and resets the pulse rather than pausing it, so reactivating starts a
     * fresh animator.
     */
    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        if (active) {
            startPulse();
        } else {
            stopPulse();
        }
        invalidate();
    }

    public void setCounterPulse(boolean counterPulse) {
        if (this.counterPulse == counterPulse) {
            return;
        }
        this.counterPulse = counterPulse;
        invalidate();
    }
}
