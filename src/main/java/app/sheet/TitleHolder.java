/*
 * Bound view model carrying the sheet title, empty until setTitle runs.
 */
package app.sheet;

import app.base.activity.ActivityViewModel;
import app.observable.ObservableValue;

public class TitleHolder extends ActivityViewModel {
    public final ObservableValue title = new ObservableValue("");
}
