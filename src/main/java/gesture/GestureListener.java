package gesture;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The gestures the AI memory screens watch on every touch (kind 1 the memory home, kind 2 a
 * memory's detail): a tap anywhere puts away the soft keyboard of the focused text field.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final Activity activity;
    public final int kind;

    public GestureListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        return false;
    }
}
