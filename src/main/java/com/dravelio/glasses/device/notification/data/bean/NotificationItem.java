/*
 * Holds one notification setting row as observable values for type, icon, name and an on/off flag;
 * setEnable changes only the flag and leaves the other values unchanged.
 */
package com.dravelio.glasses.device.notification.data.bean;

import app.base.activity.ActivityViewModel;

import app.observable.ObservableValue;

public class NotificationItem extends ActivityViewModel {
    public final ObservableValue type = new ObservableValue(0);
    public final ObservableValue icon = new ObservableValue(null);

    public final ObservableValue name = new ObservableValue("");

    public final ObservableValue enable = new ObservableValue(false);

    public final void setEnable(boolean isChecked) {
        enable.set(isChecked);
    }
}
