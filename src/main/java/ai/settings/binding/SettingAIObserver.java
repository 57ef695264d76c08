/*
 * Routes LiveData changes into the settings AI screen; kind picks which value arrives. The two
 * boolean kinds write their flag into the activity's static view model and then recompute the drag
 * state. Any other kind replaces the activity's item list and sets the voice description derived
 * from that list.
 */
package ai.settings.binding;

import androidx.lifecycle.Observer;

import app.keepalive.AppUtils;

import com.dravelio.glasses.home.ai.ui.SettingAIActivity;

import java.util.List;

public final class SettingAIObserver implements Observer {
    public final int kind;
    public final SettingAIActivity activity;

    public SettingAIObserver(SettingAIActivity settingAIActivity, int kind) {
        this.kind = kind;
        this.activity = settingAIActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        SettingAIActivity settingAIActivity = this.activity;
        // kind selects which observed value this observer handles
        switch (this.kind) {
            case 0:
                Boolean available = (Boolean) obj;
                SettingAIActivity.SettingViewModel settingViewModel = SettingAIActivity.viewModel;
                // getClass() is called only so that a null activity fails fast with a
                // NullPointerException.
                settingAIActivity.getClass();
                // The Boolean is stored as given, so a null value stays null here, unlike kind 1.
                settingViewModel.aiAvailable.set(available);
                settingAIActivity.updateDragState();
                break;
            case 1:
                // Boolean.TRUE.equals maps null to false, so a missing value disables speed
                // adjustment.
                boolean adjustable = Boolean.TRUE.equals((Boolean) obj);
                SettingAIActivity.SettingViewModel settingViewModel2 = SettingAIActivity.viewModel;
                settingAIActivity.getClass();
                settingViewModel2.speedAdjustable.set(adjustable);
                settingAIActivity.updateDragState();
                break;
            default:
                List list = (List) obj;
                // Items are cleared even when the new list is null, which leaves the activity with
                // an empty list.
                settingAIActivity.items.clear();
                if (list != null) {
                    settingAIActivity.items.addAll(list);
                }
                String description = AppUtils.selectAiVoice(list);
                SettingAIActivity.viewModel.voiceDescription.set(description);
                break;
        }
    }
}
