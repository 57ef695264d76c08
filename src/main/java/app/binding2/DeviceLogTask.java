/*
 * Runs one step of a device-log transfer for a session, picked by mode: 0 and any unknown mode
 * start the task, 1 handles a disconnect, and 2 fails the task with a null error.
 */
package app.binding2;

import androidx.annotation.NonNull;

import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;

/**
 * Runs one device-log transfer step selected by {@code mode}.
 */
public final class DeviceLogTask implements Runnable {

    public final int mode;
    public final DeviceLogTransfer logger;
    public final WriteOwner session;

    public DeviceLogTask(@NonNull DeviceLogTransfer logger, @NonNull WriteOwner session2, int mode) {
        this.mode = mode;
        this.logger = logger;
        session = session2;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                logger.startTask(session);
                break;
            case 1: {
                DeviceLogTransfer logger = this.logger;
                WriteOwner session2 = session;
                // On disconnect, a session already at FINISH with an output file only has its
                // clear state reported as UNKNOWN with a FINISH-stage error. Any other session is
                // aborted with an error tagged with its current stage.
                if (session2.stage == CRPDeviceLogResult.Stage.FINISH && session2.outputFile != null) {
                    logger.publishClearState(session2, CRPDeviceLogResult.ClearState.UNKNOWN,
                            new CRPDeviceLogResult.Error(CRPDeviceLogResult.Stage.FINISH, CRPDeviceLogResult.Reason.DISCONNECTED, null));
                } else {
                    logger.abortTask(session2,
                            new CRPDeviceLogResult.Error(session2.stage, CRPDeviceLogResult.Reason.DISCONNECTED, null));
                }
                break;
            }
            case 2:
                logger.failTask(session, null);
                break;
            default:
                logger.startTask(session);
                break;
        }
    }
}
