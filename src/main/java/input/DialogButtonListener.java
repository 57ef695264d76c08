package input;

import android.view.View;

import app.databinding.TitleEditBinding;
import app.listeners.PopupDialog;

/**
 * The clear button of the rename dialog (kind 1): empties the dialog's name input.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final PopupDialog dialog;
    public final int kind;

    public DialogButtonListener(PopupDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ((TitleEditBinding) this.dialog.binding).input.setText("");
    }
}
