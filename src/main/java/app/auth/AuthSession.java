package app.auth;

import java.util.Objects;

/**
 * State of the current auth attempt. Generation identifies the attempt, and startTime above 0
 * marks a started session.
 */
public final class AuthSession {
    public boolean authPending;
    public boolean configSent;
    public long expiresAt;
    public int generation;
    public boolean oauthFailed;
    public String sessionAddress;
    public long startTime;
    public String token;

    // Records the given stamp and code; true only for a started session when they differ from the last ones
    public final boolean updateIfChanged(long timestamp, String code) {
        if (this.startTime <= 0) {
            return false;
        }
        // A repeat of the same stamp and code counts as no change, so each failure event is acted
        // on once.
        if (this.expiresAt == timestamp && Objects.equals(this.token, code)) {
            return false;
        }
        this.expiresAt = timestamp;
        this.token = code;
        return true;
    }
}
