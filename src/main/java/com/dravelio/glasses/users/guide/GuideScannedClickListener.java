/*
 * Click handler for the scanned-devices screen: mode 0 rescans, mode 1 opens the help screen, and
 * modes 2 and above finish the screen.
 */
package com.dravelio.glasses.users.guide;

import android.content.Intent;
import android.view.View;

public final class GuideScannedClickListener implements View.OnClickListener {
    public final int mode;
    public final GuideScannedActivity activity;

    public GuideScannedClickListener(GuideScannedActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GuideScannedActivity activity = this.activity;
        switch (mode) {
            case 0:
                // scanCount is zeroed before startScan so the new scan counts from zero, and the
                // scanning view is shown only after the scan has started.
                activity.scanCount = 0;
                activity.startScan();
                activity.showScanningView();
                return;
            case 1:
                int i = GuideScannedActivity.START_INDEX;
                activity.startActivity(new Intent(activity, GuideHelpActivity.class));
                return;
            case 2:
                int i2 = GuideScannedActivity.START_INDEX;
                activity.finish();
                return;
            default:
                int i3 = GuideScannedActivity.START_INDEX;
                activity.finish();
                return;
        }
    }
}
