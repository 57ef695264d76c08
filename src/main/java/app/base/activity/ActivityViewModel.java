package app.base.activity;

import androidx.lifecycle.ViewModel;

/**
 * Declares no members of its own beyond ViewModel.
 */
public class ActivityViewModel extends ViewModel {
}
