/*
 * Retries a device request after a failure. It prints the Throwable's stack trace, then calls
 * updateDeviceBanner (kind 0) or updateDeviceConfig (any other kind) with z false, so the
 * two-minute window is skipped.
 */
package device.config;

import app.db.dao.MemoryReminderHandler;

public final class ErrorLogRunnable implements Runnable {
    public final int kind;
    public final DeviceConfigViewModel owner;
    public final MemoryReminderHandler session;
    public final Throwable value;
    /**
     * Passed as the first argument of the retry. updateDeviceConfig compares it with the cached
     * device type in isFirmwareReady, so the config retry proceeds only when it holds that type.
     */
    public final String value2;

    public ErrorLogRunnable(DeviceConfigViewModel deviceConfigViewModel, Throwable th, String str, MemoryReminderHandler memoryReminderHandler, int kind) {
        this.kind = kind;
        this.owner = deviceConfigViewModel;
        this.value = th;
        this.value2 = str;
        this.session = memoryReminderHandler;
    }

    @Override
    public final void run() {
        int i = this.kind;
        DeviceConfigViewModel deviceConfigViewModel;
        Throwable th;
        String str;
        MemoryReminderHandler memoryReminderHandler;
        switch (i) {
            case 0:
                deviceConfigViewModel = this.owner;
                th = this.value;
                str = this.value2;
                memoryReminderHandler = this.session;
                th.printStackTrace();
                deviceConfigViewModel.updateDeviceBanner(str, false, memoryReminderHandler);
                return;
            default:
                deviceConfigViewModel = this.owner;
                th = this.value;
                str = this.value2;
                memoryReminderHandler = this.session;
                th.printStackTrace();
                deviceConfigViewModel.updateDeviceConfig(str, false, memoryReminderHandler);
                return;
        }
    }
}
