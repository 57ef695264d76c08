/*
 * Click listener bound to one OtaDialog and a button code. The code picks which handler on the
 * dialog's AlertDialogBuilder payload to run, and the dialog is dismissed afterward whether or not
 * that handler is set.
 */
package ui.dialog;

import android.view.View;

import app.firmware.ota.OtaDialog;
import app.util3.AlertDialogBuilder;

/**
 * Click listener for dialog buttons (positive, negative, neutral). Executes handler then dismisses
 * dialog.
 */
public final class DialogButtonClickListener implements View.OnClickListener {
    public final OtaDialog dialog;

    public final int which;

    public DialogButtonClickListener(OtaDialog dialog, int which) {
        this.which = which;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Code 0 runs the negative handler and 1 runs the positive one. Any other value, not only
        // a neutral code, goes to the neutral handler.
        switch (this.which) {
            case 0: {
                DialogButtonClickListener.onNegative(this.dialog, v);
                return;
            }
            case 1: {
                DialogButtonClickListener.onPositive(this.dialog, v);
                return;
            }
            default: {
                DialogButtonClickListener.onNeutral(this.dialog, v);
                return;
            }
        }
    }

    private static void onPositive(OtaDialog dialog, View v) {
        // dialog.payload must be an AlertDialogBuilder, or this cast throws ClassCastException.
        AlertDialogBuilder accessor = (AlertDialogBuilder) dialog.payload;
        final ClickHandler positiveHandler = (ClickHandler) accessor.positiveHandler;
        // The handler runs before dismiss, so it still sees the dialog showing; a null handler
        // just skips to dismissal.
        if (positiveHandler != null) positiveHandler.onClick();

        dialog.dismiss();
    }

    private static void onNegative(OtaDialog dialog, View v) {

        AlertDialogBuilder accessor = (AlertDialogBuilder) dialog.payload;
        ClickHandler negativeHandler = (ClickHandler) accessor.negativeHandler;

        if (negativeHandler != null) negativeHandler.onClick();

        dialog.dismiss();
    }

    private static void onNeutral(OtaDialog dialog, View v) {

        AlertDialogBuilder accessor = (AlertDialogBuilder) dialog.payload;
        ClickHandler neutralHandler = (ClickHandler) accessor.neutralHandler;

        if (neutralHandler != null) neutralHandler.onClick();

        dialog.dismiss();
    }
}
