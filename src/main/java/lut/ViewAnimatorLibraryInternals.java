package lut;

import P.h0_2;

import android.view.View;
import android.view.animation.BaseInterpolator;

import j.j_2;

import java.util.ArrayList;

/**
 * Library code that R8 merged into {@link ViewAnimator}: appcompat's ViewPropertyAnimatorCompatSet
 * (a group of view animators that start and reset together; the started flag stops either action
 * from running twice in a row), served by appcompat; nothing in the app calls it, so this file stays
 * out of the build (build/excluded.txt).
 */
public final class ViewAnimatorLibraryInternals {
    public final ArrayList animators;
    public Object interpolator;
    public Object listener;
    public long startDelay;
    public boolean started;
    public final Object updateListener;

    public ViewAnimatorLibraryInternals() {
        // A delay of -1 means none is applied, since start2 only sets delays of 0 or more.
        this.startDelay = -1L;
        this.updateListener = new j_2(this);
        this.animators = new ArrayList();
    }

    public void reset() {
        if (!this.started) {
            return;
        }
        for (Object animator : this.animators) {
            ((h0_2) animator).b();
        }
        // Clearing the flag lets start2 run again.
        this.started = false;
    }

    public void start2() {
        if (this.started) {
            return;
        }
        for (Object object : this.animators) {
            h0_2 animator = (h0_2) object;
            long delay = this.startDelay;
            if (delay >= 0L) {
                animator.c(delay);
            }
            BaseInterpolator baseInterpolator = (BaseInterpolator) this.interpolator;
            if (baseInterpolator != null) {
                // get() may yield null, and such views are skipped.
                View target = (View) animator.a.get();
                if (target != null) {
                    target.animate().setInterpolator(baseInterpolator);
                }
            }
            // The update listener is attached only when a listener is set.
            if ((Aa.b_2) this.listener != null) {
                animator.d((j_2) this.updateListener);
            }
            View view = (View) animator.a.get();
            if (view == null) continue;
            view.animate().start();
        }
        this.started = true;
    }
}
