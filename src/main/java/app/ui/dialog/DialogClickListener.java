/*
 * Handles clicks on a PopupDialog's buttons, with the action chosen by the mode given at
 * construction. Mode 0 sends the user to this app's system settings page; any other mode only
 * closes the dialog. In both cases the dialog is dismissed first. The dialog's payload, if not
 * null, is then cast to PermissionCallback and told which action was taken.
 */
package app.ui.dialog;

import app.listeners.PopupDialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {

    public final int mode;
    public final PopupDialog dialog;

    public DialogClickListener(PopupDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0: {
                PopupDialog dialog = this.dialog;
                dialog.dismiss();
                // Open this app's system settings page
                Context context = dialog.getContext();
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                // Needed to start an activity from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                PermissionCallback callback = (PermissionCallback) dialog.payload;
                if (callback != null) {
                    callback.onOpenSettings();
                }
                return;
            }
            default: {
                PopupDialog dialog = this.dialog;
                dialog.dismiss();
                PermissionCallback callback = (PermissionCallback) dialog.payload;
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
        }
    }
}
