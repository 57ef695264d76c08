package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dravelio.glasses.widget.DragProgressBar;

/**
 * The gestures of a DragProgressBar (kind 4): a tap moves the value to the tapped point, and a
 * scroll that starts mostly sideways drags the thumb; the bar ends the drag when the finger lifts.
 */
public final class DragGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final DragProgressBar bar;
    public final int kind;

    public DragGestureListener(DragProgressBar bar, int kind) {
        this.bar = bar;
        this.kind = kind;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        bar.updateValueFromX(e.getX());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!bar.dragging && Math.abs(distanceX) >= Math.abs(distanceY)) {
            bar.dragging = true;
        }
        if (bar.dragging) {
            bar.updateValueFromX(e2.getX());
        }
        return bar.dragging;
    }
}
