/*
 * Decodes raw bytes as a BindingCtrl message when run and tells the callback which binding scheme
 * the device reports. A message with a binding version counts as version 2 only when that version
 * is 2 and a mode is present; without a version, the message type picks v1 or legacy.
 */
package app.binding2;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dravelio.glasses.conn.callback.CRPBindingModeCallback;
import com.dravelio.glasses.conn.protos.BindingCtrl;

public final class BindingModeTask implements Runnable {
    public final byte[] data;
    public final CRPBindingModeCallback callback;

    public BindingModeTask(byte[] data, CRPBindingModeCallback callback) {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            BindingCtrl bindingCtrl = BindingCtrl.parseFrom(data);
            if (bindingCtrl.hasBindingVersion()) {
                // A version-2 mode of NotSupport falls back to legacy, while any other version, a
                // missing mode, any other type or bytes that fail to parse report -8.
                if (bindingCtrl.getBindingVersion() == 2 && bindingCtrl.hasBindingMode()) {
                    if (bindingCtrl.getBindingMode() == BindingCtrl.BindingMode.NotSupport) {
                        callback.onLegacy();
                    } else {
                        callback.onV2(bindingCtrl.getBindingMode());
                    }
                } else {
                    callback.onFailure(-8);
                }
            } else if (bindingCtrl.getType() == BindingCtrl.CtrlType.Confirm) {
                callback.onV1();
            } else if (bindingCtrl.getType() == BindingCtrl.CtrlType.Request) {
                callback.onLegacy();
            } else {
                callback.onFailure(-8);
            }
        } catch (InvalidProtocolBufferException e10) {
            callback.onFailure(-8);
        }
    }
}
