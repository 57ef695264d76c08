package app.state2;

import app.base.activity.ActivityViewModel;
import app.observable.ObservableValue;

/**
 * The Wi-Fi form's view model: the title (name), the SSID (subtitle) and the password
 * (description), which start empty, whether the password row shows (visible, at first true) and
 * whether connect is enabled (enabled, at first false).
 */
public class FormState extends ActivityViewModel {
    public final ObservableValue name = new ObservableValue("");
    public final ObservableValue subtitle = new ObservableValue("");
    public final ObservableValue description = new ObservableValue("");
    public final ObservableValue visible = new ObservableValue(Boolean.TRUE);
    public final ObservableValue enabled = new ObservableValue(Boolean.FALSE);
}
