/*
 * Wraps a PrompterDialog so the dialog's data-bound layout can reach it.
 */
package app.dialog2;

public final class DialogBinding {

    public final PrompterDialog dialog;

    public DialogBinding(PrompterDialog dialog) {
        this.dialog = dialog;
    }
}
