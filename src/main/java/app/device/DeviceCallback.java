package app.device;

import app.func.Callback;
import app.log.AppLog;

/**
 * The error side of a device-side timer subscription: the failure is logged, and the timer's
 * pending work is dropped with its subscription.
 */
public final class DeviceCallback implements Callback {
    public final int kind;

    public DeviceCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object arg) {
        Throwable error = (Throwable) arg;
        AppLog.logErrorWithThrowable("DeviceCallback", "timer failed, kind=" + kind, error);
    }
}
