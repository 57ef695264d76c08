/*
 * Click handler shared by two dialogs, where type picks the branch. Type 0 treats the dialog as a
 * MediaProgressDialog and runs its onDismissAction. Any other value treats it as a
 * HighlightTipDialog and runs its listener.
 */
package com.dravelio.glasses.home.media;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int type;
    public final Dialog dialog;

    public DialogClickListener(Dialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                // The cast throws ClassCastException if type and dialog don't match, so callers
                // must pair them. The optional action runs before dismiss().
                MediaProgressDialog progressDialog = (MediaProgressDialog) this.dialog;
                Runnable action = progressDialog.onDismissAction;
                if (action != null) {
                    action.run();
                }

                progressDialog.dismiss();
                return;
            default:
                HighlightTipDialog tipDialog = (HighlightTipDialog) this.dialog;
                MediaTaskRunner listener = tipDialog.listener;
                if (listener != null) {
                    listener.run();
                }

                tipDialog.dismiss();
        }
    }
}
