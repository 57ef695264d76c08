/*
 * Inverse-binding listener for the history input of NavigationSearchActivityBinding. On each
 * change it reads the EditText's text and stores it in the secondaryInput field of the owner's
 * current callbacks.
 */
package app.databinding;

import androidx.databinding.InverseBindingListener;
import app.observable.ObservableValue;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public final class NavigationSearchTextListener implements InverseBindingListener {
    public final NavigationSearchActivityBinding owner;

    public NavigationSearchTextListener(NavigationSearchActivityBinding navigationSearchActivityBinding) {
        this.owner = navigationSearchActivityBinding;
    }

    // Writes the edited text back into historyQuery (two-way binding).
    @Override
    public final void onChange() {
        // Reads through the owner every time, so a callbacks object set later through setVariable
        // is the one that gets updated.
        NavigationSearchBinding barBinding = this.owner;
        String text = MediaStabilizeUtils.getText(barBinding.historyInput);
        NavigationSearchActivity.SearchCallbacks searchCallbacks = barBinding.callbacks;
        // Nothing is written while callbacks or its field is null; the typed text then lives only
        // in the view.
        if (searchCallbacks != null) {
            ObservableValue observableValue = searchCallbacks.secondaryInput;
            if (observableValue != null) {
                observableValue.set(text);
            }
        }
    }
}
