/*
 * Copies a waypoint's address into the start search field when run; mode 0 and all other modes do
 * the same thing.
 */
package app.navigation.callback;

import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;

import app.navigation2.Waypoint;

/**
 * Sets the start field's text to the waypoint's address.
 */
public final class SearchQueryRunnable implements Runnable {

    public final int mode;
    public final NavigationSearchActivity activity;
    /**
     * Read only when run, so the address is taken at that moment rather than at construction.
     */
    public final Waypoint state;

    public SearchQueryRunnable(NavigationSearchActivity activity, Waypoint state, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        Waypoint resolvedState = state;
        switch (mode) {
            case 0: {
                NavigationSearchActivity viewModel = activity;
                viewModel.viewModel.primaryInput.set(resolvedState.address);
                break;
            }
            default: {
                NavigationSearchActivity viewModel = activity;
                viewModel.viewModel.primaryInput.set(resolvedState.address);
                break;
            }
        }
    }
}
