/*
 * Clears the manager's authentication state, run as a task whose kind picks how much is reset.
 * Both branches detach the pending state listener from the shared client and bump the session
 * generation, so every earlier request id fails isSessionValid. They also wipe the session and
 * manager fields, cancel the timeout and publish a null state. Kinds other than 0 also clear
 * configSent and authPending. It calls LiveData setValue, so it must run on the main thread.
 */
package app.auth;

import auth.AuthParams;
import auth.SharedHolder;

public final class AuthResetTask implements Runnable {
    public final int kind;
    public final AuthManager manager;

    public AuthResetTask(AuthManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AuthManager authManager = this.manager;
                AuthStateHandler authStateHandler = authManager.pendingListener;
                if (authStateHandler != null) {
                    auth.AuthManager client = SharedHolder.instance;
                    // Removal shares the lock with startAuth's update of the shared client and its
                    // listeners.
                    synchronized (AuthParams.lock) {
                        client.listeners.remove(authStateHandler);
                    }
                }
                authManager.pendingListener = null;
                authManager.authenticating = false;
                AuthSession authSession = authManager.session;
                // Without this bump, callbacks and restarts carrying the old request id would
                // still pass the session check.
                authSession.generation++;
                authSession.sessionAddress = null;
                // Restores the constructor's unstarted values, so updateIfChanged refuses until a
                // new session starts.
                authSession.startTime = -1L;
                authSession.expiresAt = Long.MIN_VALUE;
                authSession.token = null;
                authSession.oauthFailed = false;
                authManager.cancelTimeout();
                authManager.sessionStart = -1L;
                authManager.productId = null;
                authManager.authStateLive.setValue(null);
                return;
            default:
                AuthManager authManager2 = this.manager;
                AuthStateHandler authStateHandler2 = authManager2.pendingListener;
                if (authStateHandler2 != null) {
                    auth.AuthManager client2 = SharedHolder.instance;
                    synchronized (AuthParams.lock) {
                        client2.listeners.remove(authStateHandler2);
                    }
                }
                authManager2.pendingListener = null;
                authManager2.authenticating = false;
                AuthSession authSession2 = authManager2.session;
                authSession2.generation++;
                authSession2.sessionAddress = null;
                authSession2.startTime = -1L;
                authSession2.expiresAt = Long.MIN_VALUE;
                authSession2.token = null;
                authSession2.oauthFailed = false;
                authManager2.cancelTimeout();
                authManager2.sessionStart = -1L;
                authManager2.productId = null;
                authManager2.authStateLive.setValue(null);
                AuthSession resetSession = authManager2.session;
                resetSession.configSent = false;
                resetSession.authPending = false;
                return;
        }
    }
}
