/*
 * Runs as an RxJava Action that writes a fixed completion log line chosen by kind: 0 for LUT sync,
 * 1 for device config polling and 3 for gyro calibration. Every other kind logs nothing.
 */
package lut;

import io.reactivex.rxjava3.functions.Action;
import app.log.AppLog;

import com.dravelio.glasses.audio.translation.simultaneous.activity.InterpretationHistoryActivity;

/**
 * 同步相关的日志任务。
 */
public final class SyncLogTask implements Action {

    /**
     * Set at construction; selects the message that run writes.
     */
    public final int kind;

    public SyncLogTask(int kind) {
        this.kind = kind;
    }

    private void noop() {}

    @Override
    public void run() {
        switch (kind) {
            case 0:
                AppLog.logInfo("LutSyncManager", "LUT sync completed");
                break;
            case 1:
                AppLog.logInfoDefault("loadDeviceConfig, polling finish.");
                break;
            case 2:
                break;
            case 3:
                AppLog.logInfo("GyroStabilizeSyncManager", "gyro calib sync completed");
                break;
            case 4:
                break;
            default: {
                int state = InterpretationHistoryActivity.DEFAULT_MODE;
                break;
            }
        }
    }
}
