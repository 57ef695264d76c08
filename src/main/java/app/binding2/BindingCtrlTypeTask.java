/*
 * Captures a callback and a control type at construction, so that a later run, on whichever thread
 * executes this task, hands that type to the callback.
 */
package app.binding2;

import androidx.annotation.NonNull;

import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.protos.BindingCtrl;

/**
 * Dispatches a binding-control type to a binding-control callback.
 */
public final class BindingCtrlTypeTask implements Runnable {

    public final CRPBindingCtrlCallback callback;
    public final BindingCtrl.CtrlType ctrlType;

    public BindingCtrlTypeTask(@NonNull CRPBindingCtrlCallback callback2, @NonNull BindingCtrl.CtrlType ctrlType2) {
        callback = callback2;
        ctrlType = ctrlType2;
    }

    @Override
    public void run() {
        // Every run repeats the same delivery, since both fields are final.
        callback.onBindingCtrl(ctrlType);
    }
}
