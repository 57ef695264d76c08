/*
 * Rationale dialog for the PermissionX library that asks for notification permission and takes its
 * two buttons from a button-bar binding. The constructor does not set the binding field, so it
 * must be assigned before the library asks for the buttons.
 */
package app.ui.dialog;

import app.databinding.ButtonBarBinding;

import android.content.Context;
import android.os.Build;
import android.widget.Button;

import com.permissionx.guolindev.dialog.RationaleDialog;

import java.util.ArrayList;
import java.util.List;

public final class NotificationPermissionDialog extends RationaleDialog {
    public ButtonBarBinding binding;

    public NotificationPermissionDialog(Context context) {
        super(context);
    }

    @Override
    public final Button getNegativeButton() {
        return this.binding.exitButton;
    }

    @Override
    public final List getPermissionsToRequest() {
        ArrayList templist = new ArrayList();
        // POST_NOTIFICATIONS is a runtime permission from API 33 on
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            templist.add("android.permission.POST_NOTIFICATIONS");
        }

        // Below API 33 the list is empty, so nothing is requested.
        return templist;
    }

    @Override
    public final Button getPositiveButton() {
        return this.binding.confirmButton;
    }
}
