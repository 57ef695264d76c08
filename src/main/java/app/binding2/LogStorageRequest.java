/*
 * Carries one log storage command's action, id, payload size and uploader, and supplies its owner
 * and its timeout to the command layer.
 */
package app.binding2;

import com.dravelio.glasses.conn.protos.LogStorageAction;

import app.command.ResponseHandler;

/**
 * Response handler for a log storage command; its owner is the log session.
 */
public final class LogStorageRequest implements ResponseHandler {
    public final WriteOwner session;
    public final LogStorageAction action;
    public final long requestId;
    public final int payloadSize;
    public final DeviceLogUploader payload;

    public LogStorageRequest(WriteOwner session, LogStorageAction action,
                               long requestId, int payloadSize,
                               DeviceLogUploader extra) {
        this.session = session;
        this.action = action;
        this.requestId = requestId;
        this.payloadSize = payloadSize;
        this.payload = extra;
    }

    @Override public Object getOwner() { return session; }

    /**
     * START waits 8 s, FINISH 15 s, and every other action, null included, 6 s.
     */
    @Override public long getTimeoutMs() {
        if (action == LogStorageAction.START) return 8_000L;
        if (action == LogStorageAction.FINISH) return 15_000L;
        return 6_000L;
    }
}
