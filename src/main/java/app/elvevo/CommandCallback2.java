/*
 * A callback for one device command whose `kind` picks both the outcome handling and the type
 * `target` must have. Kinds 0 and 1 cast `target` to ImagingOtaSession: kind 0 is the reboot
 * command and kind 1 the FTP config query. Any other kind casts it to RecordListActivity and posts
 * a task to its UI thread. A mismatched target fails with ClassCastException. `requestId` is
 * passed along unchanged; in kind 0 it is checked against the session's generation.
 */
package app.elvevo;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import app.avi.util.CommonHelpers;

import app.reminder.DispatchTask;

import media.download.DownloadCallbackTask;

import java.util.concurrent.TimeUnit;

public final class CommandCallback2 implements CRPCommandCallback {
    /**
     * Selects the branch in both onFailure and onSuccess.
     */
    public final int kind;
    public final Object target;
    public final long requestId;

    public CommandCallback2(Object target, long requestId, int kind) {
        this.kind = kind;
        this.target = target;
        this.requestId = requestId;
    }

    @Override
    public final void onFailure(int code) {
        switch (kind) {
            case 0:
                {
                    String message = MiscHelpers.appendInt(code, "BK imaging OTA reboot rejected: code=");
                    long requestId = this.requestId;
                    ((ImagingOtaSession) target).failSession(0, requestId, message);
                    return;
                }
            // A failed config query only logs; the session is not failed, so the upload can still
            // start from another path.
            case 1:
                CommonHelpers.logDebug("BK imaging OTA FTP config query failed: code=" + code + ", continue waiting for opcode 67");
                return;
            default:
                {
                    // The failure code travels in the task, and the activity work runs on its UI
                    // thread.
                    DownloadCallbackTask failureTask = new DownloadCallbackTask(this, this.requestId, code, 2);
                    ((RecordListActivity) target).runOnUiThread(failureTask);
                    return;
                }
        }
    }

    @Override
    public final void onSuccess() {
        switch (this.kind) {
            case 0:
                {
                    ImagingOtaSession session = (ImagingOtaSession) this.target;
                    long requestId = this.requestId;
                    synchronized (session.lock) {
                        // A reply from an older generation, or one arriving after the session left
                        // state 7, is ignored so it cannot replace a newer timer.
                        if (session.generation != requestId || session.state != 7) {
                            return;
                        }
                        // Replace the reboot ACK timeout with the reconnect timeout.
                        ImagingOtaSession.cancelFuture(session.setupTimeoutFuture);
                        // 90000 ms gives the device 90 seconds to reconnect before TimeoutTask
                        // fires.
                        session.setupTimeoutFuture = session.executor.schedule(
                                new TimeoutTask(session, requestId, 0), 90000L, TimeUnit.MILLISECONDS);
                        session.state = 8;
                        // Cleared together with the move to state 8, so the flag only reflects
                        // disconnects after this ACK.
                        session.disconnectedAfterAck = false;
                    }
                    CommonHelpers.logInfo("BK imaging OTA waiting for BLE reconnect");
                    return;
                }
            case 1:
                {
                    ((ImagingOtaSession) this.target).startFtpUpload("OP_GET_WIFI_FTP_CONFIG response", this.requestId, false);
                    return;
                }
            default:
                {
                    // Kind 2 success, like failure, is handed to the activity's UI thread.
                    DispatchTask successTask = new DispatchTask(this, this.requestId, 2);
                    ((RecordListActivity) this.target).runOnUiThread(successTask);
                    return;
                }
        }
    }
}
