/*
 * Holds observable state for one setting option, each field with a starting value: a selected
 * index and text, a pending index, and an enabled flag. SelectionObserver checks that flag before
 * notifying the DurationAdapter listener.
 */
package app.ui.settings;

import androidx.lifecycle.ViewModel;
import app.binding3.ObservableField;

public class SettingViewModel extends ViewModel {
    public final ObservableField selectedIndex = new ObservableField(Integer.valueOf(0));
    public final ObservableField selectedText = new ObservableField("");
    public final ObservableField enabledFlag = new ObservableField(Boolean.FALSE);
    public final ObservableField pendingIndex = new ObservableField(Integer.valueOf(0));
}
