/*
 * A plain Dialog that carries an optional ActionCallback, which its click listener reads to finish
 * the splash activity.
 */
package app.ui.dialog;

import android.app.Dialog;

import android.content.Context;

import library.ActionCallback;

public final class SplashDialog extends Dialog {
    public ActionCallback host;

    public SplashDialog(Context context) {
        super(context);
    }
}
