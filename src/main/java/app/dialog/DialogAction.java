package app.dialog;

import ui.dialog.ClickHandler;

/**
 * A dialog button that only closes its dialog: the dialog dismisses itself once the button's
 * handler has run. kind tells the buttons apart (1 the cancel buttons, 2 the confirm ones).
 */
public final class DialogAction implements ClickHandler {
    public final int kind;

    public DialogAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick() {
    }
}
