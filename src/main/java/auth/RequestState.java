package auth;

import okhttp3.internal.connection.RealCall;

/**
 * Mutable progress of one AuthRequest. retryCount starts at 0. Nothing here is synchronized.
 */
public final class RequestState {
    public RealCall task;
    public boolean connected;
    public boolean finished;
    public int retryCount;
    public final AuthRequest request;

    public RequestState(AuthRequest authRequest) {
        this.request = authRequest;
    }
}
