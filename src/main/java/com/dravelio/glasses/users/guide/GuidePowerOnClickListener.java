/*
 * Click handler for the power-on screen: mode 0 opens the scanning screen, and other modes open
 * the main screen.
 */
package com.dravelio.glasses.users.guide;

import android.content.Intent;
import android.view.View;

import com.dravelio.glasses.MainActivity;

public final class GuidePowerOnClickListener implements View.OnClickListener {
    public final int mode;
    public final GuidePowerOnActivity activity;

    public GuidePowerOnClickListener(GuidePowerOnActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GuidePowerOnActivity activity = this.activity;
        switch (mode) {
            case 0:
                int i = GuidePowerOnActivity.FIRST_PAGE;
                // Unlike the help screen's handler, neither path finishes this activity, so it
                // stays on the back stack.
                activity.startActivity(new Intent(activity, GuideScanningActivity.class));
                return;
            default:
                int i2 = GuidePowerOnActivity.FIRST_PAGE;
                activity.startActivity(MainActivity.createStartIntent(activity, false));
                return;
        }
    }
}
