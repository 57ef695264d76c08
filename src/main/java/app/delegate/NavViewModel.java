package app.delegate;

import androidx.lifecycle.ViewModel;

/**
 * The navigation screens' shared state.
 */
public class NavViewModel extends ViewModel {
    /** The start the route was planned from, as the search page's origin input held it. */
    public String startAddress;
}
