/*
 * Handles the splash dialog's two buttons by mode. Mode 0 only dismisses the dialog. Any other
 * mode finishes the SplashActivity held by the dialog's callback and then dismisses.
 */
package app.ui.dialog;

import library.ActionCallback;

import android.view.View;

import com.dravelio.glasses.users.welcome.SplashActivity;

public final class SplashDialogClickListener implements View.OnClickListener {

    public final int mode;
    public final SplashDialog dialog;

    public SplashDialogClickListener(SplashDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0: {
                SplashDialog dialog = this.dialog;
                ActionCallback host = dialog.host;
                dialog.dismiss();
                return;
            }
            default: {
                SplashDialog dialog = this.dialog;
                ActionCallback host = dialog.host;
                if(host != null) {
                    ((SplashActivity)host.owner).finish();
                }

                dialog.dismiss();
                return;
            }
        }
    }
}
