/*
 * Gives a view press feedback chosen by touchStyle, driving it through view.animate() and
 * cancelling the current animation on each press or release so the two never overlap.
 */
package app.home;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

// touchStyle: 0=按下时横移并变淡, 1=拦截触摸, 其他=按下时缩放
public final class PressAnimationListener implements View.OnTouchListener {
    public final int touchStyle;

    public PressAnimationListener(int touchStyle) {
        this.touchStyle = touchStyle;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Style 0 and the default return false so the
        // view still receives clicks; style 1 consumes every event.
        switch (touchStyle) {
        case 0:
            int a0 = e.getActionMasked();
            // Style 0 shifts the view 3dp toward the end edge (negative when the layout direction
            // is 1, right-to-left) and dims it to 70% in 100ms. Release or cancel springs it back
            // over 260ms with a slight overshoot.
            if (a0 == MotionEvent.ACTION_DOWN) { v.animate().cancel(); v.animate().translationX(3.0f * v.getResources().getDisplayMetrics().density
                    * (v.getLayoutDirection()==1 ? -1f : 1f))
                .alpha(0.70f).setDuration(100).setInterpolator(HomeEntranceAnimator.ENTER_INTERPOLATOR).start(); }
            else if (a0 == MotionEvent.ACTION_UP || a0 == MotionEvent.ACTION_CANCEL) { v.animate().cancel(); v.animate().translationX(0f).alpha(1.0f)
                .setDuration(260).setInterpolator(new OvershootInterpolator(1.2f)).start(); }
            return false;
        case 1: return true;
        default:
            // Shrinks the view to 90% in 90ms on press and restores it over 240ms with an
            // overshoot of 1.25.
            int a1 = e.getActionMasked();
            if (a1 == MotionEvent.ACTION_DOWN) { v.animate().cancel(); v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(90)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start(); }
            else if (a1 == MotionEvent.ACTION_UP || a1 == MotionEvent.ACTION_CANCEL) { v.animate().cancel(); v.animate().scaleX(1f).scaleY(1f).setDuration(240)
                .setInterpolator(new OvershootInterpolator(1.25f)).start(); }
            return false;
        }
    }
}
