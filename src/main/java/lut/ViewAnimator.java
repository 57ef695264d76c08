package lut;

import java.util.ArrayList;

import org.opencv.core.Mat;

/**
 * The LUT pipeline's result: started says it succeeded, interpolator holds the output Mat,
 * listener the grade, animators the flags, startDelay the milliseconds taken and updateListener
 * the failure reason (create). The appcompat animator-set code R8 merged in is in
 * ViewAnimatorLibraryInternals (out of the build).
 */
public final class ViewAnimator {
    public final ArrayList animators;
    public Object interpolator;
    public Object listener;
    public long startDelay;
    public boolean started;
    public final Object updateListener;

    public ViewAnimator(Mat interpolator, String listener, ArrayList animators, long startDelay, boolean started, String updateListener) {
        this.interpolator = interpolator;
        this.listener = listener;
        this.animators = animators;
        this.startDelay = startDelay;
        this.started = started;
        this.updateListener = updateListener;
    }

    public static ViewAnimator create(String value) {
        ArrayList animators = new ArrayList();
        // A failed run: no output Mat and 0 ms, with value as the reason.
        return new ViewAnimator(null, "A", animators, 0L, false, value);
    }
}
