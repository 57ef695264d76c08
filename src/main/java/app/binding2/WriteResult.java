package app.binding2;

/**
 * The answer of GattWriteArbiter.submitWrite: code 1 accepted (sessionId is the write's id),
 * 2 busy or not the owner, 3 invalid or not sent.
 */
public final class WriteResult {
    public final int code;
    public final long sessionId;

    public WriteResult(int code, long sessionId) {
        this.code = code;
        this.sessionId = sessionId;
    }
}
