/*
 * Runs one-time work after a global layout pass. Kind 0 waits until the playback screen's app bar
 * has a scroll range and the divider ends below the top of the duration text. It then stores their
 * ratio in speedFactor and unregisters itself. Any other kind treats target as a View, unregisters
 * at once, and animates a value from 0 to the view's measured height over 500 ms.
 */
package app.recording.playback;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import app.home.TargetAnimatorUpdater;
import app.log.AppLog;
import app.web.ViewAnimatorListener;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;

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
                int totalScrollRange = playRecordActivity.appBarLayout.getTotalScrollRange();
                // A zero scroll range means layout is not settled yet; the listener stays
                // registered and tries again on the next pass, and it does the same while the gap
                // is not positive.
                if (totalScrollRange > 0) {
                    int bottom = playRecordActivity.divider.getBottom() - playRecordActivity.durationText.getTop();
                    if (bottom > 0) {
                        // Example: divider bottom 300 and duration top 180 give a gap of 120; with
                        // a range of 240 that is 0.5. A gap larger than the range is capped at
                        // 1.0.
                        playRecordActivity.speedFactor = Math.min(1.0f, (float) bottom / totalScrollRange);
                        playRecordActivity.appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Clearing the activity's reference marks this one-time measurement as
                        // done.
                        playRecordActivity.layoutListener = null;
                        return;
                    }
                    return;
                }
                return;
            default:
                View animatedView = (View) this.target;
                ViewTreeObserver animatedViewObserver = animatedView.getViewTreeObserver();
                // Removed before anything else, so a layout pass triggered while the animation
                // runs cannot start it a second time.
                animatedViewObserver.removeOnGlobalLayoutListener(this);
                int measuredHeight = animatedView.getMeasuredHeight();
                if (measuredHeight == 0) {
                    // A view not yet measured falls back to 270 dp; at density 2.0 that is 540 px.
                    measuredHeight = (int) (animatedView.getContext().getResources().getDisplayMetrics().density * 270.0f);
                }
                AppLog.logDebug("PlayerBindingAdapter", "targetHeight: " + measuredHeight);
                ValueAnimator animator = ValueAnimator.ofInt(0, measuredHeight);
                animator.setDuration(500);
                animator.addUpdateListener(new TargetAnimatorUpdater(animatedView, 9));
                animator.addListener(new ViewAnimatorListener(this, 9));
                animator.start();
                return;
        }
    }
}
