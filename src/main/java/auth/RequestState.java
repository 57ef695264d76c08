package auth;

import okhttp3.internal.connection.RealCall;

/**
 * Mutable progress of one AuthRequest: its call, whether it is done and succeeded, and how many
 * callers wait for it (0 at first). Nothing here is synchronized.
 */
public final class RequestState {
    public RealCall call;
    public boolean succeeded;
    public boolean done;
    public int waiters;
    public final AuthRequest request;

    public RequestState(AuthRequest authRequest) {
        this.request = authRequest;
    }
}
