/*
 * Shrinks a view toward fixed target dimensions as a progress value moves from 0 to 1, and builds
 * an animator that returns it to full size. applyProgress combines the dimension resources read in
 * the constructor with the inherited easing curve, scales the view about its bottom edge and gives
 * each direct child a compensating vertical scale; createRestoreAnimator animates the same scales
 * back to 1.
 */
package app.transition;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import com.dravelio.glasses.R;

public final class ExpandScaleHelper extends MotionHelper {

    public final float targetHeight;
    public final float targetWidth;

    public ExpandScaleHelper(View view) {
        super(view);
        Resources resources = view.getResources();
        this.targetWidth = resources.getDimension(R.dimen.expand_target_width);
        this.targetHeight = resources.getDimension(R.dimen.expand_target_height);
    }

    public final AnimatorSet createRestoreAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        View view = this.view;
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f), ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f));
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                animatorSet.playTogether(ObjectAnimator.ofFloat(child, View.SCALE_Y, 1.0f));
            }
        }
        animatorSet.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        return animatorSet;
    }

    public final void applyProgress(float progress) {
        float eased = this.interpolator.getInterpolation(progress);
        View view = this.view;
        float width = view.getWidth();
        float height = view.getHeight();
        // Skips the update until the view has been laid out, which also keeps the ratios below
        // from dividing by zero.
        if (width > 0.0f && height > 0.0f) {
            float widthRatio = this.targetWidth / width;
            float heightRatio = this.targetHeight / height;
            // At full progress each axis loses its target size as a fraction of the current size:
            // a 400 px width with a 40 px target ends at scale 0.9.
            float scaleX = 1.0f - com.google.android.material.math.MathUtils.lerp(0.0f, widthRatio, eased);
            float scaleY = 1.0f - com.google.android.material.math.MathUtils.lerp(0.0f, heightRatio, eased);
            view.setScaleX(scaleX);
            view.setPivotY(height);
            view.setScaleY(scaleY);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View childAt = viewGroup.getChildAt(i);
                    childAt.setPivotY(-childAt.getTop());
                    // Cancels the parent's extra vertical squash so children shrink by scaleX on
                    // both axes: scaleX 0.9 and scaleY 0.8 give the child 1.125, and 0.8 × 1.125 =
                    // 0.9.
                    childAt.setScaleY(scaleY != 0.0f ? scaleX / scaleY : 1.0f);
                }
            }
        }
    }
}
