package app.util3;

import android.app.Dialog;
import android.content.Context;

import app.firmware.ota.OtaDialog;
import ui.dialog.ClickHandler;

/**
 * What an alert dialog shows: an optional title and message, and either two buttons (negative
 * first, positive second) or one single button. OtaDialog lays it out; each button runs its
 * handler and then dismisses the dialog.
 */
public final class AlertDialogBuilder {
    public final Context context;
    public String title;
    public boolean showTitle = true;
    public Object message;
    public boolean showMessage = true;
    public boolean singleButton;
    public Object firstButtonText;
    public Object secondButtonText;
    public Object singleButtonText;
    public Object negativeHandler;
    public Object positiveHandler;
    public Object neutralHandler;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public final void setPositiveButton(int textId, ClickHandler handler) {
        this.singleButton = false;
        this.secondButtonText = this.context.getString(textId);
        this.positiveHandler = handler;
    }

    public final void setNegativeButton(int textId, ClickHandler handler) {
        this.singleButton = false;
        this.firstButtonText = this.context.getString(textId);
        this.negativeHandler = handler;
    }

    /** The one button of a single-button dialog. */
    public final void setNeutralButton(int textId, ClickHandler handler) {
        this.singleButton = true;
        this.singleButtonText = this.context.getString(textId);
        this.neutralHandler = handler;
    }

    public final Dialog show() {
        OtaDialog dialog = new OtaDialog(this);
        dialog.setCancelable(this.cancelable);
        dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
