/*
 * Handles several dialog buttons with one ClickHandler class, where the constant given at
 * construction picks the action: open the system date settings, show a retry toast, or mark the
 * dialog as dismissed. Every branch works on state held by the owning AuthDialogController, namely
 * its activity, its current toast and its dismissed flag.
 */
package app.ai.history;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.dravelio.glasses.R;
import ui.dialog.ClickHandler;

public final class ActionCallback implements ClickHandler {
    public final int order;
    public final AuthDialogController owner;

    public ActionCallback(AuthDialogController authDialogController, int i) {
        this.order = i;
        this.owner = authDialogController;
    }

    @Override // ui.dialog.ClickHandler
    public final void onClick() {
        Toast makeText;
        // Cases 2, 3 and any other value all do the same thing, so only 0 and 1 have their own
        // behaviour.
        switch (this.order) {
            case 0:
                AuthDialogController authDialogController = this.owner;
                try {
                    authDialogController.activity.startActivity(new Intent("android.settings.DATE_SETTINGS"));
                    return;
                } catch (ActivityNotFoundException e) {
                    return;
                } catch (SecurityException e2) {
                    return;
                }
            case 1:
                AuthDialogController authDialogController2 = this.owner;
                // The previous toast is cancelled and the new one is stored on the owner, so
                // repeated failures replace the message instead of queueing more toasts.
                Toast toast = authDialogController2.toast;
                if (toast != null) {
                    toast.cancel();
                }
                makeText = Toast.makeText(authDialogController2.activity, R.string.auth_failed_try_again, Toast.LENGTH_LONG);
                authDialogController2.toast = makeText;
                makeText.show();
                return;
            case 2:
                this.owner.dialogDismissed = true;
                return;
            case 3:
                this.owner.dialogDismissed = true;
                return;
            default:
                this.owner.dialogDismissed = true;
                return;
        }
    }
}
