package app.dialog;

import app.ui.items.ItemAdapter;
import app.ui.items.PositionListener;
import app.ui.items.ToggleItemModel;

/**
 * A pick in one of the transcription dialog's language lists: kind 0 is the translation list
 * (firstSelection, secondaryText), kind 1 the source list (secondSelection, primaryText). The
 * picked row's title is shown and the list closes.
 */
public final class ChoiceDialogListener implements PositionListener {
    public final ChoiceDialogHolder holder;
    public final AppDialog optionDialog;
    public final int kind;

    public ChoiceDialogListener(ChoiceDialogHolder holder, AppDialog optionDialog, int kind) {
        this.holder = holder;
        this.optionDialog = optionDialog;
        this.kind = kind;
    }

    @Override
    public void onPositionSelected(int position) {
        ChoiceDialog dialog = holder.dialog;
        Object title = ((ToggleItemModel) ((ItemAdapter) optionDialog.adapter).getItem(position)).title.mValue;
        if (kind == 0) {
            dialog.firstSelection = position;
            dialog.presenter.secondaryText.set(title);
        } else {
            dialog.secondSelection = position;
            dialog.presenter.primaryText.set(title);
        }
        optionDialog.dismiss();
    }
}
