package app.auth;

import com.dravelio.glasses.ai.auth.AuthState;

/**
 * One AI sign-in state as posted to AuthManager.authStateLive: the state, the failure code (or
 * null), when it happened (-1 when not known) and the request it belongs to.
 */
public final class AuthEvent {
    public final AuthState state;
    public final String code;
    public final long timestamp;
    public final int requestId;

    public AuthEvent(AuthState state, String code, long timestamp, int requestId) {
        this.state = state;
        this.code = code;
        this.timestamp = timestamp;
        this.requestId = requestId;
    }
}
