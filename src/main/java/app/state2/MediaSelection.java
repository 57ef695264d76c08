/*
 * Holds the OtaDialog given at construction in a final field.
 */
package app.state2;

import app.firmware.ota.OtaDialog;

public final class MediaSelection {
    public final OtaDialog dialog;

    public MediaSelection(OtaDialog dialog) {
        this.dialog = dialog;
    }
}
