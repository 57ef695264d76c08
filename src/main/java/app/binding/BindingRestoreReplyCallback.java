/*
 * Handles the reply to a restore request. It logs a failure code as a warning and ignores any
 * pairing code that comes back.
 */
package app.binding;

import app.log.AppLog;

import com.dravelio.glasses.conn.callback.CRPBindingPairingCodeCallback;

public final class BindingRestoreReplyCallback implements CRPBindingPairingCodeCallback {
    @Override
    public final void onFailure(int errorCode) {
        AppLog.logWarnDefault("BindingConfirm restore reply failed code=" + errorCode);
    }

    @Override
    public final void onPairingCode(int code) {
    }
}
