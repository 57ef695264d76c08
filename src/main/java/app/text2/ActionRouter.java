package app.text2;

import app.log.AppLog;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.request.ForwardScope;
import app.text3.SpanFactory;
import com.dravelio.glasses.MainActivity;

import java.util.List;
import java.util.HashMap;

public final class ActionRouter implements ForwardToSettingsCallback {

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
    public void onForwardToSettings(ForwardScope scope, List<String> deniedPermissions) {
        AppLog.logMessage("onForwardToSettings");
        // Needs holder to be a MainActivity; the pending flag is cleared before the dialog is
        // shown.
        MainActivity mainActivity = (MainActivity) holder;
        mainActivity.notificationRequestPending = false;
        mainActivity.showNotificationPermissionDialog();
    }
}
