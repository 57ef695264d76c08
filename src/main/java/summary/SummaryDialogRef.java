/*
 * Holds the dialog so the layout's binding variable 7 can reach it.
 */
package summary;

public final class SummaryDialogRef {
    public final SummaryDialog dialog;

    public SummaryDialogRef(SummaryDialog dialog) {
        this.dialog = dialog;
    }
}
