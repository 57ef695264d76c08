/*
 * Updates a view or screen field from one animator tick, choosing the target and the property by
 * the type given at construction. Cases 0, 1, 3, 4, 6, 7, 8 and 9 are handled, and any other type
 * does nothing. Some branches store the value in a view field and invalidate so the view redraws
 * with it. Others change a height through layout params or scroll a ScrollView.
 */
package app.home;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.log.AppLog;

import com.dravelio.glasses.audio.recording.ui.widget.AudioWaveformView;
import com.dravelio.glasses.home.media.home.HomeDeviceFloatingImageView;
import com.dravelio.glasses.home.media.home.HomeRecordingIndicatorView;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;
import com.dravelio.glasses.widget.LoadingView;
import com.dravelio.glasses.widget.StepProgressBar;

/**
 * One listener class serves several animators. type picks the branch, and target must be the class
 * that branch casts to, or the update throws ClassCastException. Branches reading getAnimatedValue
 * need a Float or Integer animator to match. The Lottie drawable's and media3 time bar's listeners
 * that R8 merged in are in TargetAnimatorUpdaterLibraryInternals.
 */
public final class TargetAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final Object target;

    public TargetAnimatorUpdater(Object object, int callType) {
        this.type = callType;
        this.target = object;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        Object object = target;
        switch (type) {
            case 0: {
                View view = (HomeDeviceFloatingImageView) object;
                // The scale uses the animated fraction, not the value, so any animator type works.
                // It goes from 0.88 to 1.0; a fraction of 0.5 gives 0.94.
                float scale = animation.getAnimatedFraction() * 0.120000005F + 0.88F;
                view.setScaleX(scale);
                view.setScaleY(scale);
                return;
            }
            case 1: {
                HomeRecordingIndicatorView view = (HomeRecordingIndicatorView) object;
                // The view only keeps the value; invalidate makes it draw again with the new
                // pulse.
                view.pulseProgress = (Float) animation.getAnimatedValue();
                view.invalidate();
                return;
            }
            case 3: {
                AudioWaveformView view = (AudioWaveformView) object;
                // The float position is rounded to a whole value: 3.6 becomes 4.
                view.currentPosition = Math.round(((Float) animation.getAnimatedValue()).floatValue());
                view.invalidate();
                return;
            }
            case 4: {
                InspirationSelectImageActivity activity = (InspirationSelectImageActivity) object;
                int height = (Integer) animation.getAnimatedValue();
                // The list height is changed through its layout params; setting them back and
                // asking for layout makes the new height take effect on this frame's pass.
                ViewGroup.LayoutParams layoutParams = activity.binding.styleList.getLayoutParams();
                layoutParams.height = height;
                activity.binding.styleList.setLayoutParams(layoutParams);
                activity.binding.styleList.requestLayout();
                return;
            }
            case 6: {
                LoadingView view = (LoadingView) object;
                view.rotationAngle = (Float) animation.getAnimatedValue();
                view.invalidate();
                return;
            }
            case 7: {
                StepProgressBar bar = (StepProgressBar) object;
                bar.thumbPosition = (Float) animation.getAnimatedValue();
                bar.invalidate();
                return;
            }
            case 8: {
                // The fragment's scrollView may be null, and then the tick is ignored. Only the
                // vertical offset is animated, with x fixed at 0.
                ScrollView scrollView = ((HomeFragment) object).scrollView;
                if (scrollView != null) {
                    scrollView.scrollTo(0, (Integer) animation.getAnimatedValue());
                }
                return;
            }
            case 9: {
                // Each value is logged under the "PlayerBindingAdapter" tag, including the ones
                // that are then skipped.
                int height = (Integer) animation.getAnimatedValue();
                AppLog.logDebug("PlayerBindingAdapter", "value: " + height);
                // Non-positive heights are logged but not applied.
                if (height > 0) {
                    View view = (View) object;
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = height;
                    // Whenever a height is applied, the width is also reset to MATCH_PARENT.
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    view.setLayoutParams(layoutParams);
                }
                return;
            }
        }
    }
}
