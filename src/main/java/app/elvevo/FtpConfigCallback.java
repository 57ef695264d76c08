/*
 * Receives a parsed Wi-Fi FTP configuration and posts it to the ElveVoManager as event 18,
 * together with the request id and step it was created for.
 */
package app.elvevo;

import com.dravelio.glasses.conn.protocol.bk.payload.BkWifiFtpConfigPayload;

public final class FtpConfigCallback implements BkWifiFtpConfigPayload.ResultCallback {
    public final ElveVoManager handler;
    public final int requestId;
    public final int step;

    public FtpConfigCallback(ElveVoManager handler, int requestId, int step) {
        this.handler = handler;
        this.requestId = requestId;
        this.step = step;
    }

    /**
     * The payload goes in the sixth event slot and the step in the last. The error code is always
     * 0, because this path reports only results.
     */
    @Override
    public final void onResult(BkWifiFtpConfigPayload payload) {
        handler.postEvent(new OtaEvent(18, requestId, 0, null, null, payload, step));
    }
}
