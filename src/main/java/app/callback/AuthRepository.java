package app.callback;

import app.task.TtsCallback;
import auth.AuthRequest;
import java.util.Map;

/**
 * The AI service's credentials and token, read and changed under AuthParams.lock. request is the
 * current AuthRequest and active whether it may be used (suspended credentials stay stored but
 * match no request); generation counts credential changes, so older requests stop matching; token
 * is the last bearer token (a TtsCallback holding the bearer, its expiry and its refresh window,
 * all on the elapsed-realtime clock).
 */
public final class AuthRepository {
    public Object request;
    public boolean active;
    public long generation;
    public Object token;

    public final boolean isCurrent(AuthRequest request) {
        return request != null && this.active && this.request == request && request.valid.get();
    }

    /** A token is usable until its refresh window before expiry begins. */
    public final boolean hasValidToken(long now) {
        TtsCallback current = (TtsCallback) this.token;
        return current != null && now < current.generation - current.sequence;
    }

    public final String authHeader(long now) {
        return hasValidToken(now) ? "Bearer " + ((TtsCallback) this.token).target : null;
    }

    /** Drops the token; with clear, the credentials too, so no request is current any more. */
    public final void reset(boolean clear) {
        this.token = null;
        if (clear) {
            AuthRequest current = (AuthRequest) this.request;
            if (current != null) {
                current.invalidate();
            }
            this.request = null;
            this.active = false;
            ++this.generation;
        }
    }

    /** New credentials: a fresh, active request of the next generation, with no token yet. */
    public final void update(Map params, String baseUrl, String aesKey) {
        AuthRequest old = (AuthRequest) this.request;
        if (old != null) {
            old.invalidate();
        }
        ++this.generation;
        this.request = new AuthRequest(this.generation, this.generation, params, baseUrl, aesKey);
        this.active = true;
        this.token = null;
    }
}
