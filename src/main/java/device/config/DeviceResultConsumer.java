/*
 * Success callback for the config and banner requests, in which kind decides how the result object
 * is cast and which task runs with it. Every branch goes through runIfCurrent on the owner, so a
 * result that arrives after its session was replaced or released is logged and dropped instead of
 * run.
 */
package device.config;

import app.db.dao.MemoryReminderHandler;
import app.func.Callback;
import auth.BackgroundTask;
import com.dravelio.base.db.bean.DeviceConfig;
import com.dravelio.glasses.users.guide.data.bean.DeviceBannerBean;
import com.dravelio.glasses.users.guide.data.bean.DeviceConfigBean;

import java.util.List;

public final class DeviceResultConsumer implements Callback {
    /**
     * Kinds 0 and 4 treat the result as a Throwable and run ErrorLogRunnable with kind 0 (banner
     * retry) or 1 (config retry). Kinds 1, 2 and 3 cast it to a banner bean, a config bean and a
     * DeviceConfig, and any other kind casts it to a List.
     */
    public final int kind;
    public final DeviceConfigViewModel owner;
    public final MemoryReminderHandler session;
    /**
     * Passed on unchanged to the task: updateDeviceBanner supplies the device type here, and
     * updateDeviceConfig supplies allwinnerVersion or null.
     */
    public final String value;

    public DeviceResultConsumer(DeviceConfigViewModel deviceConfigViewModel, MemoryReminderHandler memoryReminderHandler, String str, int kind) {
        this.kind = kind;
        this.owner = deviceConfigViewModel;
        this.session = memoryReminderHandler;
        this.value = str;
    }

    /**
     * The cast happens while the task is built, before runIfCurrent is called, so a kind that does
     * not match the result's real type throws ClassCastException even for a stale session.
     */
    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        DeviceConfigViewModel deviceConfigViewModel;
        MemoryReminderHandler memoryReminderHandler;
        switch (i) {
            case 0:
                deviceConfigViewModel = this.owner;
                memoryReminderHandler = this.session;
                deviceConfigViewModel.runIfCurrent(memoryReminderHandler, new ErrorLogRunnable(this.owner, (Throwable) obj, this.value, this.session, 0));
                return;
            case 1:
                deviceConfigViewModel = this.owner;
                memoryReminderHandler = this.session;
                deviceConfigViewModel.runIfCurrent(memoryReminderHandler, new BackgroundTask(this.owner, (DeviceBannerBean) obj, this.value, this.session, 11));
                return;
            case 2:
                deviceConfigViewModel = this.owner;
                memoryReminderHandler = this.session;
                deviceConfigViewModel.runIfCurrent(memoryReminderHandler, new BackgroundTask(this.owner, (DeviceConfigBean) obj, this.value, this.session, 10));
                return;
            case 3:
                deviceConfigViewModel = this.owner;
                memoryReminderHandler = this.session;
                deviceConfigViewModel.runIfCurrent(memoryReminderHandler, new BackgroundTask(this.owner, (DeviceConfig) obj, this.value, this.session, 9));
                return;
            case 4:
                deviceConfigViewModel = this.owner;
                memoryReminderHandler = this.session;
                deviceConfigViewModel.runIfCurrent(memoryReminderHandler, new ErrorLogRunnable(this.owner, (Throwable) obj, this.value, this.session, 1));
                return;
            default:
                deviceConfigViewModel = this.owner;
                memoryReminderHandler = this.session;
                deviceConfigViewModel.runIfCurrent(memoryReminderHandler, new BackgroundTask(this.owner, (List) obj, this.value, this.session, 8));
                return;
        }
    }
}
