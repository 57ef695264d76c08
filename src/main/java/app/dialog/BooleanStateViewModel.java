package app.dialog;

import app.observable.ObservableValue;

/**
 * The playback menu's state (binding variable 36): one flag per optional menu item, each showing
 * its item while true.
 */
public final class BooleanStateViewModel {
    public final ObservableValue firstFlag = new ObservableValue(false);
    public final ObservableValue secondFlag = new ObservableValue(false);
    public final ObservableValue thirdFlag = new ObservableValue(false);
    public final ObservableValue fourthFlag = new ObservableValue(false);
}
