package app.device.bk;

import java.util.Timer;

import app.avi.util.CommonHelpers;
import app.db.dao.ProviderHolder;
import app.model.types.SourceType;
import app.p2p.NetworkBinder;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.listener.CRPWifiChangeListener;

/**
 * The result of SET_WIFI_SSID for BkDeviceController's Wi-Fi setup (kind 0). On success the setup
 * goes on as OtaStartCallback (kind 0) takes it: ENABLE_WIFI turns the glasses'
 * Wi-Fi on, and its result moves an imaging OTA setup on and tells the Wi-Fi listener. A failure ends it as a rejected setup ends: the 30 s timeout timer is cancelled, an
 * imaging OTA setup (token other than -1) is finished and its session released, and the Wi-Fi
 * listener is told state 3.
 */
public final class WifiSsidCallback implements CRPCommandCallback {
    public final BkDeviceController owner;
    public final SourceType mode;
    public final long token;
    public final int kind;

    public WifiSsidCallback(BkDeviceController owner, SourceType mode, long token, int kind) {
        this.owner = owner;
        this.mode = mode;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public final void onSuccess() {
        CommonHelpers.logDebug("BK Wi-Fi SSID set: mode=" + mode);
        new OtaStartCallback(owner, mode, token, kind).onSuccess();
    }

    @Override
    public final void onFailure(int code) {
        CommonHelpers.logDebug("BK Wi-Fi SSID set failed: mode=" + mode + ", code=" + code);
        ProviderHolder wifiState = NetworkBinder.liveUrlHolder;
        Timer timer = (Timer) wifiState.tertiary;
        if (timer != null) {
            timer.cancel();
            wifiState.tertiary = null;
        }
        if (token != -1L) {
            owner.imagingOtaController.finishSetup(token, "Wi-Fi SSID not set");
            owner.releaseSession(token);
        }
        CRPWifiChangeListener listener = (CRPWifiChangeListener) wifiState.primary;
        if (listener != null) {
            listener.onWifiStateChange(mode, 3);
        }
    }
}
