package app.dialog;

/**
 * The transcription language dialog's handle on itself (binding variable 7): its rows open the
 * language pickers, close it or apply the picks through it.
 */
public final class ChoiceDialogHolder {
    public final ChoiceDialog dialog;

    public ChoiceDialogHolder(ChoiceDialog dialog) {
        this.dialog = dialog;
    }
}
