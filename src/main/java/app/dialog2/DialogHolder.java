/*
 * Immutable holder keeping one AppDialog reference in a final field.
 */
package app.dialog2;

import app.dialog.AppDialog;

public final class DialogHolder {

    public final AppDialog observer;

    public DialogHolder(AppDialog observer) {
        this.observer = observer;
    }
}
