/*
 * Keeps the OtaDialog given to its constructor in a final field and does nothing else.
 */
package com.dravelio.glasses.users.guide;

import app.firmware.ota.OtaDialog;

public final class DialogHolder {
    public final OtaDialog dialog;

    public DialogHolder(OtaDialog dialog) {
        this.dialog = dialog;
    }
}
