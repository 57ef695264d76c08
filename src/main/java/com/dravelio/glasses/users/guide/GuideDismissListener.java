/*
 * One dismiss listener shared by three owners, chosen by mode. It clears
 * GuideScanningActivity.enableDialogShown, clears the permission builder's current dialog, or
 * resets the navigation screen's GPS dialog state. target must be the type that its mode casts to,
 * or the cast throws.
 */
package com.dravelio.glasses.users.guide;

import android.content.DialogInterface;

import com.permissionx.guolindev.request.PermissionBuilder;

import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;

public final class GuideDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Object target;

    public GuideDismissListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (mode) {
            case 0:
                ((GuideScanningActivity) target).enableDialogShown = false;
                return;
            case 1:
                ((PermissionBuilder) target).currentDialog = null;
                return;
            default:
                NavigationMainActivity activity = (NavigationMainActivity) target;
                activity.gpsDialogShown = false;
                // gpsDialogShown is always cleared, but gpsDialog only if it is the dialog
                // just dismissed, so a newer dialog keeps its reference.
                if (activity.gpsDialog == dialogInterface) {
                    activity.gpsDialog = null;
                    return;
                }
                return;
        }
    }
}
