/*
 * Runs the timers for a session's factory reset: kind 0 guards reset verification and any other
 * kind guards the reconnect. Each task holds the id it was scheduled with. It acts only while
 * factoryReset is set and that id still matches timeoutAt for kind 0, or deadline for the other
 * kinds. On a match, kind 0 terminates the session with code 11. The reconnect kind resumes with a
 * kind 1 BindingConfirmTask if findRecentEvent returns a request, and otherwise terminates with
 * code 11.
 */
package app.binding;

import app.log.AppLog;

public final class BindingTimeoutTask implements Runnable {
    public final int kind;
    public final BindingSession session;
    public final long requestId;

    public BindingTimeoutTask(BindingSession session, long requestId, int kind) {
        this.kind = kind;
        this.session = session;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    BindingSession session = this.session;
                    // This acts only while a reset is running and this task's id still equals
                    // timeoutAt, so a timer left over from an earlier attempt does nothing.
                    if (session.factoryReset && session.timeoutAt == requestId) {
                        AppLog.logWarnDefault("BindingConfirm recovery verification timed out address=" + session.address
                                + ", sessionId=" + session.sessionId);
                        session.terminate(11, session.isSessionActive());
                    }
                    return;
                }
            default:
                {
                    BindingSession session = this.session;
                    if (session.factoryReset) {
                        long reconnectId = session.deadline;
                        long requestId = this.requestId;
                        // A different deadline means a newer reconnect replaced this one,
                        // so this task is ignored.
                        if (reconnectId == requestId) {
                            // The lookup uses this task's id. A request that is found supplies the
                            // session id for the resumed confirm, while the address comes from the
                            // session.
                            BindingRequest request = session.findRecentEvent(requestId);
                            if (request != null) {
                                session.handler.post(new BindingConfirmTask(session, session.address, request.sessionId, 1));
                            } else {
                                AppLog.logWarnDefault("BindingConfirm firmware reset reconnect timed out address="
                                        + session.address + ", sessionId=" + session.sessionId);
                                session.terminate(11, session.isSessionActive());
                            }
                        }
                    }
                    return;
                }
        }
    }
}
