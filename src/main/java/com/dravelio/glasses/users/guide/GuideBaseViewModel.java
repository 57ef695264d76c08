/*
 * Extends ActivityViewModel with one observable value, stateHolder, that starts as an empty
 * string.
 */
package com.dravelio.glasses.users.guide;

import app.base.activity.ActivityViewModel;
import app.observable.ObservableValue;

public class GuideBaseViewModel extends ActivityViewModel {
    public final ObservableValue stateHolder = new ObservableValue("");
}
