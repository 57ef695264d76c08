package app.callback;

import auth.AuthParams;
import auth.AuthRequest;
import auth.SharedHolder;

import gate.BleSendGate;

import java.util.function.BooleanSupplier;

/**
 * Kind 26: the licence query's send gate. The write goes out only while its auth request is still
 * the authenticated one with a token, checked and written under the auth lock so that the token
 * cannot change in between; otherwise the write is refused.
 */
public final class SendGateTask implements BleSendGate {
    public final AuthRequest request;
    public final int kind;

    public SendGateTask(AuthRequest request, int kind) {
        this.request = request;
        this.kind = kind;
    }

    @Override
    public boolean submit(BooleanSupplier write) {
        synchronized (AuthParams.lock) {
            if (!request.valid.get() || SharedHolder.instance.getAuthHeader(request) == null) {
                return false;
            }
            return write.getAsBoolean();
        }
    }
}
