/*
 * Clears the activity's searchSuppressed flag when run; mode 0 and every other mode do the same
 * thing, so the mode value does not change the outcome.
 */
package app.navigation.callback;

import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;

/**
 * Resets {@code suppressTextChange} to {@code false} on the search activity.
 */
public final class ClearSearchFlagRunnable implements Runnable {

    public final NavigationSearchActivity activity;
    public final int mode;

    public ClearSearchFlagRunnable(NavigationSearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        NavigationSearchActivity viewModel = activity;
        switch (mode) {
            case 0: {
                viewModel.searchSuppressed = false;
                break;
            }
            default: {
                viewModel.searchSuppressed = false;
                break;
            }
        }
    }
}
