/*
 * Runnable that reports a binding control message's type to a callback when run; with a null
 * callback nothing happens and the message is not read.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.protos.BindingCtrl;

public final class BindingCtrlTask implements Runnable {
    public final CRPBindingCtrlCallback callback;
    public final BindingCtrl ctrl;

    public BindingCtrlTask(CRPBindingCtrlCallback callback, BindingCtrl ctrl) {
        this.callback = callback;
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onBindingCtrl(ctrl.getType());
        }
    }
}
