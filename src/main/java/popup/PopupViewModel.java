package popup;

import app.observable.ObservableValue;

/**
 * Which rows the copy popup shows (binding variable 36): copy text, save the image to the gallery,
 * and the third row. The long-pressed item sets the first two before the popup opens.
 */
public final class PopupViewModel {
    public final ObservableValue copyVisible = new ObservableValue(Boolean.FALSE);
    public final ObservableValue toggleVisible = new ObservableValue(Boolean.FALSE);
    public final ObservableValue cancelVisible = new ObservableValue(Boolean.TRUE);
}
