/*
 * View model for a dialog with observable title, message and two button labels, all starting
 * empty. It also has a visibility flag that starts true.
 */
package app.dialog2;

import app.base.activity.ActivityViewModel;
import app.observable.ObservableValue;

public class DialogModel extends ActivityViewModel {

    public final ObservableValue title =
            new ObservableValue("");

    public final ObservableValue message =
            new ObservableValue("");

    public final ObservableValue confirmText =
            new ObservableValue("");

    public final ObservableValue cancelText =
            new ObservableValue("");

    public final ObservableValue visible =
            new ObservableValue(true);
}
