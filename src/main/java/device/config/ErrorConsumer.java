/*
 * Error callback for the banner (kind 0) and config (kind 1) requests. It passes the Throwable to
 * a CheckConnectedTask with code 2, which runs only while the request's session is still current.
 */
package device.config;

import app.tasks.CheckConnectedTask;

import app.db.dao.MemoryReminderHandler;
import app.func.Callback;

public final class ErrorConsumer implements Callback {
    public final int kind;
    public final DeviceConfigViewModel owner;
    public final MemoryReminderHandler session;

    public ErrorConsumer(DeviceConfigViewModel deviceConfigViewModel, MemoryReminderHandler memoryReminderHandler, int i) {
        this.kind = i;
        this.owner = deviceConfigViewModel;
        this.session = memoryReminderHandler;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        DeviceConfigViewModel deviceConfigViewModel;
        switch (i) {
            case 0:
                deviceConfigViewModel = this.owner;
                deviceConfigViewModel.runIfCurrent(this.session, new CheckConnectedTask((Throwable) obj, 2));
                return;
            default:
                deviceConfigViewModel = this.owner;
                deviceConfigViewModel.runIfCurrent(this.session, new CheckConnectedTask((Throwable) obj, 2));
                return;
        }
    }
}
