/*
 * Reacts only to error code DEFAULT_004, and only while no default dialog has been shown. It marks
 * that dialog as pending and, if a controller is current, asks it to show the dialog; otherwise
 * the flag stays set for later.
 */
package app.ai.history;

import com.dravelio.glasses.ai.auth.ServerErrorListener;

public final class ServerErrorHandler implements ServerErrorListener {
    @Override // com.dravelio.glasses.ai.auth.ServerErrorListener
    public final void onServerError(String str) {
        AuthDialogController currentController;
        if ("DEFAULT_004".equals(str) && !AuthDialogController.defaultDialogShown) {
            AuthDialogController.defaultDialogPending = true;
            currentController = AuthDialogController.current;
            if (currentController == null) {
                return;
            }
            currentController.showDefaultDialog();
        }
    }
}
