package tasks;

import app.avi.util.CommonHelpers;

import okhttp3.internal.connection.RealCall;

import tts.RequestState;
import tts.TtsSession;

/**
 * The 10 s timeout of one TTS request: if the call is still the session's current one, it is marked
 * "timeout" and cancelled, so its failure callback takes the session's retry path. The kind is the
 * task's use; the TTS session passes 2.
 */
public final class SessionTask implements Runnable {
    public final TtsSession session;
    public final RealCall call;
    public final RequestState state;
    public final int kind;

    public SessionTask(TtsSession session, RealCall call, RequestState state, int kind) {
        this.session = session;
        this.call = call;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        synchronized (session) {
            if (call == null || call != session.pendingCall) {
                return;
            }
            state.status = "timeout";
        }
        CommonHelpers.logVerbose("tts request timeout: requestId=" + state.requestId);
        call.cancel();
    }
}
