/*
 * Delivers one fixed device-log outcome chosen by kind. It is packaged as a Runnable so it can be
 * posted to a handler rather than called inline; DeviceController's default log check posts kind 0
 * this way.
 */
package app.device.bk;

import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;

import app.debug.actions.DeviceLogCallback;

// 设备日志请求的结果回调：kind 0 不支持，1 已取消，其它为设备繁忙
public final class DeviceLogTask implements Runnable {
    public final int kind;
    public final DeviceLogCallback callback;

    public DeviceLogTask(DeviceLogCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Both error branches build the error at the WAITING stage with no third argument; only
        // the reason differs.
        switch (kind) {
            case 0:
                // 返回设备不支持该能力的错误
                CRPDeviceLogResult.Error unsupportedFailure =
                        new CRPDeviceLogResult.Error(CRPDeviceLogResult.Stage.WAITING,
                                CRPDeviceLogResult.Reason.UNSUPPORTED, null);
                callback.onFailure(unsupportedFailure);
                break;
            case 1:
                // 通知已取消
                callback.onCancelled();
                break;
            default:
                // 返回设备繁忙的错误
                CRPDeviceLogResult.Error busyFailure =
                        new CRPDeviceLogResult.Error(CRPDeviceLogResult.Stage.WAITING,
                                CRPDeviceLogResult.Reason.BUSY, null);
                callback.onFailure(busyFailure);
                break;
        }
    }
}
