/*
 * Connects a nullable callback to a view click. Each click runs the stored action when one was
 * given, and otherwise does nothing.
 */
package listeners;

import app.task.CallbackRunnable;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    
    public final CallbackRunnable action;
    
    public ActionClickListener(CallbackRunnable action, int kind) {
        this.kind = kind;
        this.action = action;
    }
    
    @Override
    public final void onClick(View view) {
        // Both branches do the same thing, so kind never changes the outcome. A null action turns
        // the click into a no-op.
        switch (ActionClickListener.this.kind) {
            default: {
                CallbackRunnable callbackRunnable;
                if ((callbackRunnable = ActionClickListener.this.action) != null) {
                    callbackRunnable.run();
                }
                return;
            }
            
            case 0: {
                CallbackRunnable callbackRunnable;
                if ((callbackRunnable = ActionClickListener.this.action) != null) {
                    callbackRunnable.run();
                }
                return;
            }
        }
    }
}
