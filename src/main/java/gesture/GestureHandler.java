package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dravelio.glasses.widget.StepProgressBar;

/**
 * The gestures of the device volume's StepProgressBar (kind 5): a touch going down marks the bar's
 * touch active, so its moves drag the thumb until the finger lifts or the gesture is cancelled.
 */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final StepProgressBar bar;
    public final int kind;

    public GestureHandler(StepProgressBar bar, int kind) {
        this.bar = bar;
        this.kind = kind;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        bar.touchActive = true;
        return true;
    }
}
