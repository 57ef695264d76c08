package app.ui.dialog;

import app.web.BaseDialog;

import android.content.Context;

import library.ActionCallback;

public final class SplashDialog extends BaseDialog {
    /**
     * Optional. When it is null, the dismiss-and-finish click only dismisses.
     */
    public ActionCallback host;

    public SplashDialog(Context context) {
        super(context);
    }
}
