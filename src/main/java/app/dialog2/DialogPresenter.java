/*
 * Holds a reference to one PrompterDialog and adds no behavior of its own.
 */
package app.dialog2;

public final class DialogPresenter {

    public final PrompterDialog dialog;

    public DialogPresenter(PrompterDialog dialog) {
        this.dialog = dialog;
    }
}
