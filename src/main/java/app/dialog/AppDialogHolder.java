package app.dialog;

/**
 * The playback menu's handle on its dialog (binding variable 7): the menu's items dismiss it and
 * reach its adapter through it.
 */
public final class AppDialogHolder {
    public final AppDialog dialog;

    public AppDialogHolder(AppDialog dialog) {
        this.dialog = dialog;
    }
}
