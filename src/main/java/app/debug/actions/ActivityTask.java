/*
 * Runnable that, by the mode fixed at construction, either returns the user to the first tab of
 * the hosting MainActivity or opens the fragment's remove-device screen.
 */
package app.debug.actions;

import com.dravelio.glasses.MainActivity;

public final class ActivityTask implements Runnable {
    public final int mode;
    public final SettingFragment fragment;

    public ActivityTask(SettingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity = (MainActivity) this.fragment.requireActivity();
                // The view model flag is raised before selectTab(0) runs, so it is already set
                // when the tab changes.
                activity.viewModel.tabSwitchRequested = true;
                activity.selectTab(0);
                break;
            // Any mode other than 0 lands here.
            default:
                this.fragment.openRemoveDeviceScreen();
        }

    }
}
