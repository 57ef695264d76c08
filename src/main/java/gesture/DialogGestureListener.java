package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.listeners.DateTimePickerDialog;

/**
 * The drag handle's gestures on the reminder date-time picker (kind 3): a mostly vertical fling
 * downwards collapses the picker and one upwards expands it.
 */
public final class DialogGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final DateTimePickerDialog dialog;
    public final int kind;

    public DialogGestureListener(DateTimePickerDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityY) <= Math.abs(velocityX)) {
            return false;
        }
        boolean expand = velocityY < 0;
        if (dialog.expanded != expand) {
            dialog.expanded = expand;
            dialog.applyExpandState();
        }
        return true;
    }
}
