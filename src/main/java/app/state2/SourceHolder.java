package app.state2;

import app.listeners.PopupDialog;

/**
 * Holds one popup dialog as its source, fixed at construction.
 */
public final class SourceHolder {
    public final PopupDialog source;

    public SourceHolder(PopupDialog popupDialog) {
        this.source = popupDialog;
    }
}
