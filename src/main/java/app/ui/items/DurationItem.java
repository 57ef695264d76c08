package app.ui.items;

import app.observable.ObservableValue;
import app.setting.PromptType;

/**
 * One row of a settings list: the entry it opens, its icon, title and subtitle, the badge that
 * flags it (a new firmware, a prompt) and the divider under it (shown on every row but the last).
 */
public final class DurationItem {
    public final PromptType type;
    public final ObservableValue icon = new ObservableValue(null);
    public final ObservableValue title = new ObservableValue("");
    public final ObservableValue subtitle = new ObservableValue("");
    public final ObservableValue showFirstDivider = new ObservableValue(Boolean.FALSE);
    public final ObservableValue showSecondDivider = new ObservableValue(Boolean.FALSE);

    public DurationItem(PromptType type, String title) {
        this.type = type;
        this.title.set(title);
    }
}
