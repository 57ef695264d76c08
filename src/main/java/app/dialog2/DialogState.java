/*
 * View model holding one observable text value, initially an empty string.
 */
package app.dialog2;

import app.base.activity.ActivityViewModel;
import app.observable.ObservableValue;

public class DialogState extends ActivityViewModel {

    public final ObservableValue text =
            new ObservableValue("");
}
