/*
 * View model that exposes a row's title, subtitle, checked flag, position and selected flag as
 * ObservableValue fields. Each field is first created with a default (empty text, false or 0) and
 * then set from the constructor arguments. A null subtitle is stored as an empty string. The
 * three-argument constructor leaves the subtitle empty and checked false.
 */
package app.ui.items;

import app.base.activity.ActivityViewModel;
import app.observable.ObservableValue;

public class ToggleItemModel extends ActivityViewModel {
  public final ObservableValue title;
  public final ObservableValue subtitle;
  public final ObservableValue checked;
  public final ObservableValue position;
  public final ObservableValue selected;

  public ToggleItemModel(String str, int pos, boolean selected) {
    this(str, "", false, pos, selected);
  }

  public ToggleItemModel(String title, String subtitle, boolean checked, int position, boolean selected) {
    this.title = new ObservableValue("");
    this.subtitle = new ObservableValue("");
    this.checked = new ObservableValue(Boolean.FALSE);
    this.position = new ObservableValue(0);
    this.selected = new ObservableValue(Boolean.FALSE);
    this.title.set(title);
    ObservableValue observableValue = this.subtitle;
    if (subtitle == null) {
      subtitle = "";
    }
    observableValue.set(subtitle);
    this.checked.set(checked);
    this.position.set(position);
    this.selected.set(selected);
  }
}
