/*
 * One scanned Wi-Fi network row. ssid, signal level, secured, connected and status text are
 * ObservableValue holders that bound views can watch. bssid, capabilities and rssi are plain
 * fields that notify no one when they change.
 */
package com.dravelio.glasses.device.live.data.bean;

import app.base.activity.ActivityViewModel;

import app.observable.ObservableValue;

public class WifiItem extends ActivityViewModel {
    public final ObservableValue ssid = new ObservableValue("");
    public String bssid;
    public String capabilities;
    public int rssi;
    public final ObservableValue signalLevel = new ObservableValue(0);
    public final ObservableValue secured = new ObservableValue(false);
    public final ObservableValue connected = new ObservableValue(false);
    public final ObservableValue statusText = new ObservableValue("");
}
