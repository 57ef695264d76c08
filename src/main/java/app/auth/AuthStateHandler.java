/*
 * Receives auth state changes from the shared client for one request id and forwards them to the
 * manager as AuthEvents. It also updates session flags and logs the state. Callbacks are dropped
 * when the manager is not authenticating or the request id no longer matches the current session.
 */
package app.auth;

import app.format.LogFormatter;

import com.dravelio.glasses.ai.auth.AuthState;
import com.dravelio.glasses.ai.auth.AuthStateListener;

public final class AuthStateHandler implements AuthStateListener {
    public final AuthManager manager;
    public final int requestId;

    public AuthStateHandler(AuthManager manager, int requestId) {
        this.manager = manager;
        this.requestId = requestId;
    }

    @Override
    public final void onAuthStateChanged(AuthState state, String code, long timestamp) {
        String safeCode;
        AuthManager authManager = this.manager;
        if (authManager.authenticating && authManager.isSessionValid(this.requestId)) {
            AuthState readyState = AuthState.READY;
            boolean isReady = state == readyState;
            boolean isOauthFailure = state == AuthState.FAILED && "OAUTH_003".equals(code);
            AuthSession authSession = authManager.session;
            // READY clears the OAuth-failure flag and an OAUTH_003 failure sets it; other states
            // leave it unchanged.
            if (isReady) {
                authSession.oauthFailed = false;
            } else if (isOauthFailure) {
                authSession.oauthFailed = true;
            }
            if (state == readyState) {
                authSession.authPending = false;
            }
            authManager.authStateLive.setValue(new AuthEvent(state, code, timestamp, this.requestId));
            StringBuilder sb = new StringBuilder("AI auth state=");
            sb.append(state);
            sb.append(" code=");
            // Only well-formed error codes are logged as they are
            if (code != null && code.matches("[A-Z_0-9]{1,40}")) {
                safeCode = code;
            } else {
                safeCode = "UNKNOWN";
            }
            LogFormatter.appendAndLog(safeCode, sb);
        }
    }
}
