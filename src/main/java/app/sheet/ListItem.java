/*
 * Per-row view model for the options sheet: an observable title, a selected flag and a flag
 * marking the final row, initialised from the constructor arguments.
 */
package app.sheet;

import app.base.activity.ActivityViewModel;
import app.observable.ObservableValue;

public class ListItem extends ActivityViewModel {
    public final ObservableValue title = new ObservableValue("");
    public final ObservableValue selected = new ObservableValue(Boolean.FALSE);
    public final ObservableValue last = new ObservableValue(Boolean.FALSE);

    public ListItem(int dummy, boolean selected, boolean last, String title) {
        this.title.set(title);
        this.selected.set(selected);
        this.last.set(last);
    }
}
