/*
 * Base for the transition helpers: holds the target view and resolves, once at construction, a
 * theme easing curve and three theme durations for subclasses to read.
 */
package app.transition;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import com.dravelio.glasses.R;
import com.google.android.material.motion.MotionUtils;

public abstract class MotionHelper {
    public androidx.activity.BackEventCompat backEvent;
    public final TimeInterpolator interpolator;
    public final View view;
    public final int defaultDuration;
    public final int mediumDuration;
    public final int shortDuration;

    public MotionHelper(View view) {
        this.view = view;
        Context context = view.getContext();
        // Each theme lookup has a fallback: a decelerating cubic curve here, and 300, 150 and 100
        // ms for the durations.
        this.interpolator = MotionUtils.resolveThemeInterpolator(context, R.attr.motionEasingStandardDecelerateInterpolator, androidx.core.view.animation.PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 1.0f));
        this.defaultDuration = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationMedium2, 300);
        this.mediumDuration = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort3, 150);
        this.shortDuration = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort2, 100);
    }
}
