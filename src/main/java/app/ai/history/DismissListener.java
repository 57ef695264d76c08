/*
 * Dismiss listener that clears the reference to the dialog it was made for, with order choosing
 * the owner type and field. Order 0 clears an AuthDialogController's errorDialog, order 1 clears
 * its activeDialog along with the dialog's code and state, and any other value clears a
 * MediaDownloadView's noticeDialog. Each case clears only while the field still points at the
 * target, so dismissing an older dialog never wipes a newer one.
 */
package app.ai.history;

import app.callback.TaskRunner;

import android.content.DialogInterface;

import com.dravelio.glasses.home.media.ui.widget.MediaDownloadView;

import app.firmware.ota.OtaDialog;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int order;
    public final Object owner;
    public final OtaDialog target;

    public DismissListener(Object obj, OtaDialog otaDialog, int i) {
        this.order = i;
        this.owner = obj;
        this.target = otaDialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.order) {
            case 0:
                AuthDialogController authDialogController = (AuthDialogController) this.owner;
                if (authDialogController.errorDialog == this.target) {
                    authDialogController.errorDialog = null;
                    return;
                }
                return;
            case 1:
                AuthDialogController authDialogController2 = (AuthDialogController) this.owner;
                if (authDialogController2.activeDialog == this.target) {
                    authDialogController2.activeDialog = null;
                    authDialogController2.activeDialogCode = null;
                    authDialogController2.activeState = null;
                    // When ServerErrorHandler has flagged a pending default dialog, a task for the
                    // controller is posted to the window's decor view, so it runs on a later
                    // main-loop pass after this dismissal has finished.
                    if (AuthDialogController.defaultDialogPending) {
                        authDialogController2.activity.getWindow().getDecorView().post(new TaskRunner(authDialogController2, 2));
                        return;
                    }
                    return;
                }
                return;
            default:
                MediaDownloadView mediaDownloadView = (MediaDownloadView) this.owner;
                if (mediaDownloadView.noticeDialog == this.target) {
                    mediaDownloadView.noticeDialog = null;
                    return;
                }
                return;
        }
    }
}
