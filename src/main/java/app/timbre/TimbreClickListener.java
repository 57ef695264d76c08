/*
 * A click listener for SettingAiTimbreActivity whose action is chosen by a mode fixed at
 * construction, so a single class covers both actions.
 */
package app.timbre;

import android.view.View;

import com.dravelio.glasses.home.setting.timbre.SettingAiTimbreActivity;

public final class TimbreClickListener implements View.OnClickListener {

    public final int mode;
    public final SettingAiTimbreActivity activity;

    public TimbreClickListener(SettingAiTimbreActivity instance, int kind) {
        this.mode = kind;
        this.activity = instance;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 closes the activity; every other mode value requests the voices again.
        switch (this.mode) {
            case 0:
                this.activity.finish();
                break;
            default:
                // The reload goes through the activity's timbreViewModel, which has to be
                // initialised before any click arrives.
                this.activity.timbreViewModel.requestAiTimbreInfo();
                break;
        }
    }
}
