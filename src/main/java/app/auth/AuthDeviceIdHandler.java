/*
 * Takes the device id from the glasses callback and posts it, with the stored request id, as a
 * deferred task on the manager's main-looper handler.
 */
package app.auth;

import app.ai.history.DeferredTask;

import com.dravelio.glasses.conn.callback.CRPDeviceIdCallback;

public final class AuthDeviceIdHandler implements CRPDeviceIdCallback {
    public final AuthManager manager;
    public final int requestId;

    public AuthDeviceIdHandler(AuthManager manager, int requestId) {
        this.manager = manager;
        this.requestId = requestId;
    }

    @Override
    public final void onDeviceId(String deviceId) {
        AuthManager authManager = this.manager;
        authManager.handler.post(new DeferredTask(authManager, this.requestId, deviceId, 2));
    }
}
