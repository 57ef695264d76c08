package auth;

import java.net.URI;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One set of credentials for the app's server: the signed parameters, the server's base URL and
 * the AES key the token request is encrypted with. generation and version tell a newer set from
 * an older one; valid stays true until the set is invalidated.
 */
public final class AuthRequest {
    public final long generation;
    public final long version;
    public volatile Map params;
    public volatile String baseUrl;
    public volatile String aesKey;
    public final AtomicBoolean valid = new AtomicBoolean(true);
    /** Set once a server error for these credentials has been handled and may be reported. */
    public final AtomicBoolean errorHandled = new AtomicBoolean(false);

    public AuthRequest(long generation, long version, Map params, String baseUrl, String aesKey) {
        this.generation = generation;
        this.version = version;
        this.params = params;
        this.baseUrl = baseUrl;
        this.aesKey = aesKey;
    }

    /**
     * Takes new parameters in place when the server and key stay the same; otherwise leaves this
     * set unchanged and returns false, so the caller builds a new one.
     */
    public synchronized boolean tryUpdateParams(Map params, String baseUrl, String aesKey) {
        if (!Objects.equals(this.baseUrl, baseUrl) || !Objects.equals(this.aesKey, aesKey)) {
            return false;
        }
        this.params = params;
        return true;
    }

    public void invalidate() {
        valid.set(false);
    }

    /** Whether url is on the same server (scheme, host and port) as baseUrl. */
    public boolean supportsUrl(String url) {
        if (url == null || baseUrl == null) {
            return false;
        }
        try {
            URI target = URI.create(url.replaceFirst("^ws", "http"));
            URI base = URI.create(baseUrl);
            return Objects.equals(target.getHost(), base.getHost()) && target.getPort() == base.getPort()
                    && Objects.equals(target.getScheme(), base.getScheme());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
