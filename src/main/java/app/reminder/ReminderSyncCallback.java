/*
 * Passes the result of a timestamp sync command for a list of records back to
 * TimestampSyncManager. It includes the session id and device address so the manager can match the
 * result. Both success and failure end in onSyncFinished, with "success" or a status built from
 * the failure code.
 */
package app.reminder;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import java.util.ArrayList;

public final class ReminderSyncCallback implements CRPCommandCallback {

    public final String deviceAddress;
    public final TimestampSyncManager manager;
    public final String reason;
    public final ArrayList records;
    public final long sessionId;

    public ReminderSyncCallback(TimestampSyncManager manager, String reason, ArrayList records, String deviceAddress, long sessionId) {
        this.manager = manager;
        this.reason = reason;
        this.records = records;
        this.deviceAddress = deviceAddress;
        this.sessionId = sessionId;
    }

    @Override
    public void onSuccess() {
        MediaStabilizeUtils.logInfo("BK timestamp sync success reason=" + this.reason + ", count=" + this.records.size());
        this.manager.onSyncFinished(this.sessionId, this.deviceAddress, "success");
    }

    @Override
    public void onFailure(int code) {
        // Code 100 marks this session as unsupported by the device
        if (code == 100) {
            // The write happens while holding manager.lock, so it is serialized with any other
            // code that locks the same object.
            synchronized (this.manager.lock) {
                this.manager.unsupportedSessionId = this.sessionId;
            }
        }
        MediaStabilizeUtils.logError("BK timestamp sync failed reason=" + this.reason + ", code=" + code);
        // The status string is built from the code with the "failed:" prefix, so the manager can
        // tell failures apart by code.
        this.manager.onSyncFinished(this.sessionId, this.deviceAddress, MiscHelpers.appendInt(code, "failed:"));
    }
}
