/*
 * Turns a view's touch stream into two callbacks. One runs when a finger goes down. The other runs
 * when the gesture ends, whether by lifting or by being cancelled. Either callback may be null.
 */
package listeners;

import app.task.CallbackRunnable;

import android.view.MotionEvent;
import android.view.View;

public final class PressReleaseTouchListener implements View.OnTouchListener {
    public final CallbackRunnable pressAction;
    
    public final CallbackRunnable releaseAction;
    
    public PressReleaseTouchListener(CallbackRunnable pressAction, CallbackRunnable releaseAction) {
        this.pressAction = pressAction;
        this.releaseAction = releaseAction;
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // Moves and other actions return false, so the view's own touch handling still
            // receives them.
            default:
                return false;
            
            // Returning true here claims the gesture. Without that, Android would not send the
            // later up or cancel events to this listener.
            case MotionEvent.ACTION_DOWN: {
                CallbackRunnable press = this.pressAction;
                if (press != null) {
                    press.run();
                }
                return true;
            }
            
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, so the release action still runs when the gesture is
            // taken away. True is returned whether or not a release action exists.
            case MotionEvent.ACTION_CANCEL: {
                CallbackRunnable release = this.releaseAction;
                if (release != null) {
                    release.run();
                    return true;
                }
                return true;
            }
        }
    }
}
