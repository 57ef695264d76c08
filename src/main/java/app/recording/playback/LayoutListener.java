package app.recording.playback;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import app.home.TargetAnimatorUpdater;
import app.log.AppLog;
import app.web.ViewAnimatorListener;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;

import java.util.ArrayList;

import k.B_2;
import k.d_2;
import k.e_2;

import l.A0_2;
import l.I_2;
import l.L_2;

/**
 * Shared global-layout listener; kind picks the branch, and target must be the type that branch
 * casts to or a ClassCastException is thrown.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    // selects which listener body runs for the target
    public final int kind;
    public final Object target;

    public LayoutListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        switch (this.kind) {
            case 0:
                PlayRecordActivity playRecordActivity = (PlayRecordActivity) this.target;
                // Before the app bar is measured the scroll range is 0, so the listener stays
                // registered and tries again on the next layout pass.
                int totalScrollRange = playRecordActivity.appBarLayout.getTotalScrollRange();
                if (totalScrollRange > 0) {
                    int bottom = playRecordActivity.divider.getBottom() - playRecordActivity.durationText.getTop();
                    if (bottom > 0) {
                        // The divider-to-duration gap as a fraction of the scroll range, capped at
                        // 1. For example, a 120px gap over a 300px range gives 0.4, and a 400px
                        // gap gives 1.0.
                        playRecordActivity.speedFactor = Math.min(1.0f, (float) bottom / totalScrollRange);
                        // Removed only after a positive ratio is stored, so this runs once per
                        // successful measurement. Nulling the field drops the activity's
                        // reference.
                        playRecordActivity.appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        playRecordActivity.layoutListener = null;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                e_2 menuPopup = (e_2) this.target;
                if (menuPopup.a()) {
                    ArrayList showingMenus = menuPopup.h;
                    // Does nothing when no menu is showing or the first entry's a.y is set.
                    if (showingMenus.size() <= 0 || ((d_2) showingMenus.get(0)).a.y) {
                        return;
                    }
                    View anchor = menuPopup.o;
                    // A missing or hidden anchor dismisses the popup. Otherwise i() is called on
                    // every showing menu on each layout pass.
                    if (anchor == null || !anchor.isShown()) {
                        menuPopup.dismiss();
                        return;
                    } else {
                        for (Object menu : showingMenus) {
                            ((d_2) menu).a.i();
                        }
                        return;
                    }
                }
                return;
            case 2:
                B_2 standardPopup = (B_2) this.target;
                if (standardPopup.a()) {
                    A0_2 popupWindow = standardPopup.h;
                    if (popupWindow.y) {
                        return;
                    }
                    View standardAnchor = standardPopup.m;
                    // Same rule as the menu branch, with a single window.
                    if (standardAnchor == null || !standardAnchor.isShown()) {
                        standardPopup.dismiss();
                        return;
                    } else {
                        popupWindow.i();
                        return;
                    }
                }
                return;
            case 3:
                L_2 spinner = (L_2) this.target;
                // The text direction and alignment are pushed only while the internal popup's a()
                // is false.
                if (!spinner.getInternalPopup().a()) {
                    int textDirection = spinner.getTextDirection();
                    int textAlignment = spinner.getTextAlignment();
                    spinner.f.m(textDirection, textAlignment);
                }
                ViewTreeObserver viewTreeObserver = spinner.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    // Removed after the first pass, whichever branch ran.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                    return;
                }
                return;
            case 4:
                I_2 dropdownPopup = (I_2) this.target;
                View dropdownAnchor = dropdownPopup.G;
                // getGlobalVisibleRect also writes the anchor's visible rect into E before s() and
                // i() run. A detached or fully hidden anchor dismisses instead.
                if (dropdownAnchor.isAttachedToWindow() && dropdownAnchor.getGlobalVisibleRect(dropdownPopup.E)) {
                    dropdownPopup.s();
                    dropdownPopup.i();
                    return;
                }
                dropdownPopup.dismiss();
                return;
            default:
                View animatedView = (View) this.target;
                ViewTreeObserver animatedViewObserver = animatedView.getViewTreeObserver();
                // Removed before animating, so later layout passes cannot start a second
                // animation.
                animatedViewObserver.removeOnGlobalLayoutListener(this);
                int measuredHeight = animatedView.getMeasuredHeight();
                if (measuredHeight == 0) {
                    // A zero measured height falls back to 270dp in pixels. At density 3.0 that is
                    // 810px.
                    measuredHeight = (int) (animatedView.getContext().getResources().getDisplayMetrics().density * 270.0f);
                }
                AppLog.logDebug("PlayerBindingAdapter", "targetHeight: " + measuredHeight);
                // Height animates from 0 to the target over 500 ms.
                ValueAnimator animator = ValueAnimator.ofInt(0, measuredHeight);
                animator.setDuration(500);
                animator.addUpdateListener(new TargetAnimatorUpdater(animatedView, 9));
                animator.addListener(new ViewAnimatorListener(this, 9));
                animator.start();
                return;
        }
    }
}
