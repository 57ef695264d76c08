package app.binding2;

import app.avi.util.CommonHelpers;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

/**
 * Result of a BK AI command sent without a caller callback (kind 0: SET_AI_REPLY_MODE); a failure
 * is logged.
 */
public final class DownloadEvent implements CRPCommandCallback {
    public final int kind;

    public DownloadEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(int code) {
        CommonHelpers.logError("bk ai reply mode set failed: code=" + code);
    }
}
