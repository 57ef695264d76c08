/*
 * Dialog subclass exposing a progress-dialog binding and a TriggerTask as public fields; the
 * constructor only forwards the context.
 */
package com.dravelio.glasses.update;

import app.databinding.ProgressDialogBinding;
import app.parcel2.TriggerTask;

import android.app.Dialog;
import android.content.Context;

public final class UpdateDialog extends Dialog {
    public ProgressDialogBinding binding;
    public TriggerTask presenter;

    public UpdateDialog(Context context) {
        super(context);
    }
}
