/*
 * Click handler for the help screen: mode 0 opens the scanning screen, and any other mode opens
 * the main screen through MainActivity.createStartIntent(activity, false).
 */
package com.dravelio.glasses.users.guide;

import android.content.Intent;
import android.view.View;

import com.dravelio.glasses.MainActivity;

public final class GuideHelpClickListener implements View.OnClickListener {
    public final int mode;
    public final GuideHelpActivity activity;

    public GuideHelpClickListener(GuideHelpActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GuideHelpActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.startActivity(new Intent(activity, GuideScanningActivity.class));
                break;
            default:
                activity.startActivity(MainActivity.createStartIntent(activity, false));
                break;
        }
        // Both paths finish the help screen, so back from the new screen does not return to it.
        activity.finish();
    }
}
