package app.text2;

import app.log.AppLog;
import app.permission.KeyValueStore;
import app.permission.callback.SettingsForwardHandler;
import app.text3.SpanFactory;
import com.dravelio.glasses.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActionRouter implements SettingsForwardHandler {

    public final Object holder;

    public ActionRouter(Object obj) {
        this.holder = obj;
    }

    public ActionRouter() {
        this.holder = new HashMap(3);
    }

    /**
     * Needs the no-argument constructor, since holder is cast to HashMap; a later class replaces
     * the earlier entry.
     */
    public void registerHandler(Class cls, SpanFactory action) {
        ((HashMap) this.holder).put(cls, action);
    }

    @Override
    public void onForwardToSettings(KeyValueStore store, ArrayList deniedPermissions) {
        AppLog.logMessage("onForwardToSettings");
        // Needs holder to be a MainActivity; the pending flag is cleared before the dialog is
        // shown.
        MainActivity mainActivity = (MainActivity) holder;
        mainActivity.notificationRequestPending = false;
        mainActivity.showNotificationPermissionDialog();
    }
}
