package app.state2;

import app.base.activity.ActivityViewModel;
import app.observable.ObservableValue;

/**
 * View model with three text values that start empty and two flags that start true and false.
 */
public class FormState extends ActivityViewModel {
    public final ObservableValue firstText = new ObservableValue("");
    public final ObservableValue secondText = new ObservableValue("");
    public final ObservableValue thirdText = new ObservableValue("");
    public final ObservableValue onFlag = new ObservableValue(Boolean.TRUE);
    public final ObservableValue offFlag = new ObservableValue(Boolean.FALSE);
}
