/*
 * Holds a list of items and the saved video duration index, which is read once from AppUtils when
 * the view model is created.
 */
package app.ui.settings;

import androidx.lifecycle.ViewModel;
import app.keepalive.AppUtils;

import java.util.ArrayList;

public class ListViewModel extends ViewModel {
    public final ArrayList items = new ArrayList();
    public final int count = AppUtils.getSavedVideoDurationIndex();
}
