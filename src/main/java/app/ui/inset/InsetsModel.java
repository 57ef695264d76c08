/*
 * An empty view model for the insets screen that adds nothing to BaseViewModel.
 */
package app.ui.inset;

import app.base.BaseViewModel;

public class InsetsModel extends BaseViewModel {
}
