/*
 * Widens or narrows a view and shortens it vertically as a progress value moves from 0 to 1,
 * anchored on the side a gravity selects. Each direct child gets compensating scales so its
 * content keeps one scale on both axes.
 */
package app.transition;


import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import com.dravelio.glasses.R;


public final class SlideHelper extends MotionHelper {

    public final float shiftEnd;
    public final float shiftStart;
    public final float shiftY;

    public SlideHelper(View view) {
        super(view);
        Resources resources = view.getResources();
        this.shiftStart = resources.getDimension(R.dimen.slide_shift_start);
        this.shiftEnd = resources.getDimension(R.dimen.slide_shift_end);
        this.shiftY = resources.getDimension(R.dimen.slide_shift_y);
    }

    public final void applySlide(float progress, int gravity, boolean entering) {
        float scaleOffset;
        float childPivotX;
        float eased = this.interpolator.getInterpolation(progress);
        View view = this.view;
        // Start and end are first resolved against the layout direction; only a left gravity has
        // both low bits set, so right yields false.
        boolean fromLeft = (Gravity.getAbsoluteGravity(gravity, view.getLayoutDirection()) & 3) == 3;
        // Entering toward the left or leaving toward the right widens the view by shiftEnd; the
        // other cases narrow it by shiftStart.
        boolean sameSide = entering == fromLeft;
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        float startRatio = this.shiftStart / width;
        float endRatio = this.shiftEnd / width;
        float yRatio = this.shiftY / height;
        view.setPivotX(fromLeft ? 0.0f : width);
        if (sameSide) {
            scaleOffset = com.google.android.material.math.MathUtils.lerp(0.0f, endRatio, eased);
        } else {
            scaleOffset = com.google.android.material.math.MathUtils.lerp(0.0f, -startRatio, eased);
        }
        float scaleX = 1.0f + scaleOffset;
        view.setScaleX(scaleX);
        float scaleY = 1.0f - com.google.android.material.math.MathUtils.lerp(0.0f, yRatio, eased);
        view.setScaleY(scaleY);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (fromLeft) {
                    // Equals width minus the child's left edge, which puts the child's pivot on
                    // the parent's right edge, opposite the parent's pivot; the else branch uses
                    // the parent's left edge.
                    childPivotX = (width - childAt.getRight()) + childAt.getWidth();
                } else {
                    childPivotX = -childAt.getLeft();
                }
                childAt.setPivotX(childPivotX);
                childAt.setPivotY(-childAt.getTop());
                float childScaleX = sameSide ? 1.0f - scaleOffset : 1.0f;
                childAt.setScaleX(childScaleX);
                // With width 400, shiftEnd 40, height 800 and shiftY 80 at full progress: scaleX
                // 1.1, scaleY 0.9, child scaleX 0.9 and child scaleY 1.1, so the child ends at
                // 0.99 on both axes.
                childAt.setScaleY(scaleY != 0.0f ? (scaleX / scaleY) * childScaleX : 1.0f);
            }
        }
    }
}
