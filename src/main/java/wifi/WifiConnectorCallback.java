/*
 * Timer callback whose action number chooses what WifiConnector does when the timer fires; the
 * emitted tick value is not used.
 */
package wifi;

import app.func.Callback;

import app.log.AppLog;

import app.bluetooth.BtConnectionRegistry;

import app.status.StatusHolder;

import com.dravelio.glasses.conn.protos.RunningStatus;

public final class WifiConnectorCallback implements Callback {
    public final int action;
    public final WifiConnector connector;

    public WifiConnectorCallback(WifiConnector wifiConnector, int i) {
        this.action = i;
        this.connector = wifiConnector;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.action;
        Long l = (Long) obj;
        switch (i) {
            // Action 0 runs 500 ms after connect. Wi-Fi is enabled only if a running status has
            // arrived and reports no file sync, living mode, slave OTA or slave activity; any of
            // those, or no status at all, leads to a Wi-Fi restart through disableWifi.
            case 0:
                WifiConnector wifiConnector = this.connector;
                wifiConnector.getClass();
                RunningStatus value = (RunningStatus) StatusHolder.instance.notifier.getValue();
                if (value != null && !value.getFileSync() && !value.getLivingMode() && !value.getSlaveOta() && !value.getSlaveActive()) {
                    wifiConnector.enableWifi();
                    return;
                } else {
                    wifiConnector.disableWifi();
                    return;
                }
            // Action 1 posts failure state 5 with reason 2, then turns off device Wi-Fi.
            case 1:
                WifiConnector timedOutConnector = this.connector;
                AppLog.logError("WifiConnector", "WiFi连接超时");
                timedOutConnector.updateState(5, 2, null);
                BtConnectionRegistry.instance.disableWifi();
                return;
            // Any other action, including 2 from disableWifi, enables Wi-Fi again once the restart
            // delay has passed.
            default:
                this.connector.enableWifi();
                return;
        }
    }
}
