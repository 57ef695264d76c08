package callbacks;

import app.bluetooth.BtConnectionRegistry;
import app.func.Callback;
import app.log.AppLog;

import wifi.WifiConnector;

/**
 * The Wi-Fi enable timeout: it acts only while its generation is still the connector's, so a
 * cancelled or replaced timer that fires late does nothing.
 */
public final class IndexedCallback implements Callback {
    public final WifiConnector connector;
    public final long generation;

    public IndexedCallback(WifiConnector connector, long generation) {
        this.connector = connector;
        this.generation = generation;
    }

    @Override
    public final void accept(Object tick) {
        WifiConnector connector = this.connector;
        synchronized (connector) {
            if (connector.timeoutGeneration != generation) {
                return;
            }
            connector.timeoutTask = null;
        }
        AppLog.logError("WifiConnector", "wifi enable timeout");
        // Reason 2 marks a timeout, as for the connect timeout.
        connector.updateState(5, 2, null);
        BtConnectionRegistry.instance.disableWifi();
    }
}
