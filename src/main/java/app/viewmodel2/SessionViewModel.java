package app.viewmodel2;

import androidx.lifecycle.ViewModel;

/**
 * Declares no members of its own, so it behaves exactly like ViewModel.
 */
public class SessionViewModel extends ViewModel {
}
