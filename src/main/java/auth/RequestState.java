package auth;

import async.Call;

/**
 * Mutable progress of one AuthRequest. retryCount starts at 0. Nothing here is synchronized.
 */
public final class RequestState {
    public Call task;
    public boolean connected;
    public boolean finished;
    public int retryCount;
    public final AuthRequest request;

    public RequestState(AuthRequest authRequest) {
        this.request = authRequest;
    }
}
