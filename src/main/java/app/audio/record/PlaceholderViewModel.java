/*
 * Declares a view model that adds nothing to BaseViewModel.
 */
package app.audio.record;

import app.base.BaseViewModel;

public class PlaceholderViewModel extends BaseViewModel {
}
