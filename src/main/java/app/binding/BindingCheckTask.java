/*
 * Handles a completed binding check on the handler. It acts only when isCurrentSession accepts the
 * callback's session for the captured id and address, and the session is in state 2. A positive
 * check with a nonzero code saves that code and completes the session. A zero code, or a negative
 * check without pairingRequired, requests a pairing code. A negative check with pairingRequired
 * retries before falling back.
 */
package app.binding;

public final class BindingCheckTask implements Runnable {
    public final BindingCheckCallback owner;
    public final String address;
    public final long sessionId;
    public final boolean pairingRequired;
    public final boolean checked;
    public final int code;

    public BindingCheckTask(BindingCheckCallback callback, String address, long sessionId, boolean pairingRequired, boolean checked, int code) {
        this.owner = callback;
        this.address = address;
        this.sessionId = sessionId;
        this.pairingRequired = pairingRequired;
        this.checked = checked;
        this.code = code;
    }

    @Override
    public final void run() {
        BindingCheckCallback callback = this.owner;
        String address = this.address;
        long sessionId = this.sessionId;
        boolean pairingRequired = this.pairingRequired;
        boolean checked = this.checked;
        int code = this.code;
        if (BindingSession.isCurrentSession(callback.session, sessionId, address)) {
            BindingSession session = callback.session;
            // When pairingRequired is set, the reply counts only while codeWriting is still true,
            // so a reply that arrives after the write was abandoned is ignored.
            if (session.state == 2 && (!pairingRequired || session.codeWriting)) {
                if (checked) {
                    // A positive check without a code marks the code as missing, not as failed,
                    // before a code is requested.
                    if (code == 0) {
                        BindingSession current = callback.session;
                        current.pairingCodeMissing = true;
                        current.codeCheckFailed = false;
                        current.requestPairingCode();
                        return;
                    }
                    DeviceCache.savePairingCode(code, address);
                    callback.session.complete();
                    return;
                }
                if (pairingRequired) {
                    BindingSession current = callback.session;
                    // checkRetries is incremented before the comparison. For example, 0 becomes 1
                    // and 1 becomes 2, and each of those schedules a retry. Then 2 becomes 3,
                    // which falls back.
                    if (++current.checkRetries >= 3) {
                        current.fallBack();
                        return;
                    }
                    // The retry is a kind 0 BindingStepTask posted after 1000 ms. It resends the
                    // confirm with this code only if the session is still writing and in state 2.
                    current.handler.postDelayed(new BindingStepTask(current, address, sessionId, code, 0), 1000L);
                    return;
                }
                BindingSession current = callback.session;
                current.pairingCodeMissing = false;
                current.codeCheckFailed = true;
                current.requestPairingCode();
            }
        }
    }
}
