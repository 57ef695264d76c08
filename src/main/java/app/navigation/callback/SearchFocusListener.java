/*
 * Keeps the activity's originFocused and destinationFocused flags in step with focus changes on
 * the start field (mode 0) and the destination field (any other mode).
 */
package app.navigation.callback;

import android.view.View;

import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;

/**
 * Tracks which of the two search fields has focus.
 */
public final class SearchFocusListener implements View.OnFocusChangeListener {

    public final NavigationSearchActivity activity;
    public final int mode;

    public SearchFocusListener(NavigationSearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0: {
                NavigationSearchActivity viewModel = activity;
                viewModel.originFocused = hasFocus;
                // Gaining focus also clears the other flag, but losing focus clears only this one.
                // For example, the start field gaining focus gives originFocused true and
                // destinationFocused false; when it then loses focus, both are false.
                if (hasFocus) {
                    viewModel.destinationFocused = false;
                }
                break;
            }
            default: {
                NavigationSearchActivity viewModel = activity;
                viewModel.destinationFocused = hasFocus;
                if (hasFocus) {
                    viewModel.originFocused = false;
                }
                break;
            }
        }
    }
}
