/*
 * Click handler for a keep-alive guide screen that picks its action from the index given at
 * construction: index 0 opens SetLockAppActivity from the host activity, and every other index
 * sends the user to the auto-start settings through KeepAliveHelper.
 */
package app.guide.keepalive;

import android.content.Context;
import android.content.Intent;

import app.keepalive.KeepAliveHelper;
import ui.dialog.ClickHandler;

import com.dravelio.glasses.users.guide.keepalive.SetLockAppActivity;
import com.dravelio.glasses.users.guide.keepalive.SetStartAutoActivity;

public final class AutoStartGuideStep implements ClickHandler {
    public final int type;
    public final SetStartAutoActivity activity;

    public AutoStartGuideStep(SetStartAutoActivity setStartAutoActivity, int index) {
        type = index;
        activity = setStartAutoActivity;
    }

    @Override // ui.dialog.ClickHandler
    public final void onClick() {
        Context context = this.activity;
        // Only 0 has its own case, so negative or larger indexes all fall through to the
        // auto-start settings branch.
        switch (this.type) {
            case 0:
                context.getClass();
                Intent intent = new Intent(context, SetLockAppActivity.class);
                context.startActivity(intent);
                return;
            default:
                KeepAliveHelper.getInstance().getClass();
                KeepAliveHelper.goToAutoStartSettings(context);
                return;
        }
    }
}
