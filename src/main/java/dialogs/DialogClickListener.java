package dialogs;

import androidx.fragment.app.Fragment;

import ui.dialog.ClickHandler;

/**
 * The OK button of the dialogue screen's error dialog (kind 21): like the other translation
 * screens' error dialogs, it closes the screen's activity.
 */
public final class DialogClickListener implements ClickHandler {
    public final Fragment fragment;
    public final int kind;

    public DialogClickListener(Fragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick() {
        fragment.requireActivity().finish();
    }
}
