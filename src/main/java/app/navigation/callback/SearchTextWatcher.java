/*
 * Sends each finished edit of a search field to NavigationSearchActivity.performSearch, passing
 * true for the start field (mode 0) and false for any other mode.
 */
package app.navigation.callback;

import android.text.Editable;
import android.text.TextWatcher;

import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;

/**
 * Forwards start/destination text changes into
 * {@link NavigationSearchActivity#onTextEdited}.
 */
public final class SearchTextWatcher implements TextWatcher {

    public final NavigationSearchActivity activity;
    public final int mode;

    public SearchTextWatcher(NavigationSearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Only afterTextChanged does any work; this callback and onTextChanged are left empty, so
     * nothing runs until the Editable holds its final text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        NavigationSearchActivity viewModel = activity;
        switch (mode) {
            case 0: {
                // The live Editable is passed on as is, not copied to a String here.
                NavigationSearchActivity.performSearch(viewModel, s, true);
                break;
            }
            default: {
                NavigationSearchActivity.performSearch(viewModel, s, false);
                break;
            }
        }
    }
}
