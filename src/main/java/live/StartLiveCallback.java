package live;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protos.StaLiveState;

import app.log.AppLog;
import livemodel.LiveModel;

/**
 * The glasses' answer to the live-start packet (StaLiveMode with the server's Wi-Fi, MQTT and TURN
 * settings): a refused send makes the live screen's start state start_fail, as a refused server
 * start does; on success the glasses report their live state themselves.
 */
public final class StartLiveCallback implements CRPCommandCallback {
    public final LiveModel requester;

    public StartLiveCallback(LiveModel requester) {
        this.requester = requester;
    }

    @Override
    public void onSuccess() {
        AppLog.logDebug("LiveModel", "live mode sent to glasses");
    }

    @Override
    public void onFailure(int code) {
        AppLog.logWarn("LiveModel", "live mode send failed: " + code);
        // The send can fail off the main thread.
        requester.startState.postValue(StaLiveState.LiveState.start_fail);
    }
}
