/*
 * Holds one Wi-Fi state update, posted to observers by WifiConnector.updateState.
 */
package wifi;

import app.model.types.SourceType;

public final class StateEvent {
    public int extra;
    public String liveUrl;
    public int state;
    public SourceType wifiType;
}
