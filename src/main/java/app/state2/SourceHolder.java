/*
 * Holds the PopupDialog given at construction in a final field.
 */
package app.state2;

import app.listeners.PopupDialog;

public final class SourceHolder {
    public final PopupDialog dialog;

    public SourceHolder(PopupDialog popupDialog) {
        this.dialog = popupDialog;
    }
}
