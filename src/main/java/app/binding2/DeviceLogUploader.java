package app.binding2;

import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;
import com.dravelio.glasses.conn.protos.LogStorageAction;

/**
 * One log storage request of a device log download: the transfer it belongs to, its task, the
 * task sequence it was sent under, the action and the stage. A failed reply is handed back to the
 * transfer on its scheduler, where a stale task or sequence is ignored.
 */
public final class DeviceLogUploader {
    public final DeviceLogTransfer sessions;
    public final WriteOwner task;
    public final long sequence;
    public final LogStorageAction action;
    public final CRPDeviceLogResult.Stage stage;

    public DeviceLogUploader(DeviceLogTransfer sessions, WriteOwner task, long sequence,
            LogStorageAction action, CRPDeviceLogResult.Stage stage) {
        this.sessions = sessions;
        this.task = task;
        this.sequence = sequence;
        this.action = action;
        this.stage = stage;
    }
}
