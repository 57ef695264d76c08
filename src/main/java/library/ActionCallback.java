package library;

import ui.dialog.ClickHandler;

/**
 * A callback tied to the object it acts for: kind tells the callers' uses apart (14 the splash
 * activity its agreement dialog finishes, 17 the parameter store a closer closes, 24 the
 * simultaneous screen's error dialog OK, ...).
 */
public final class ActionCallback implements ClickHandler {
    public final Object owner;
    public final int kind;

    public ActionCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick() {
        // Kind 24, the simultaneous screen's error dialog OK, only closes that dialog, which the
        // dialog's button listener does after this call; canStart then sees it no longer showing.
    }
}
