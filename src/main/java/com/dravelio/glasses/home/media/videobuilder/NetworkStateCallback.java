/*
 * Routes Android network callbacks to one of several owners, picked by the kind given at
 * construction. The target is cast to the type that kind expects, so kind and target must always
 * be created as a matching pair. Kind 0 posts a network-state refresh to the select activity's UI
 * thread. Kind 1 binds the process to a Wi-Fi AP network and tells its connector about success or
 * failure. Kind 2 publishes internet state to a view model, kind 3 reports to a device sync, and
 * kind 4 acts only on loss. For kinds 2, 3 and 4, a loss is handled 500 ms later by a task that is
 * given this callback.
 */
package com.dravelio.glasses.home.media.videobuilder;

import android.net.ConnectivityManager;
import android.net.Network;

import com.dravelio.glasses.home.media.DispatchRunnable;
import app.avi.util.CommonHelpers;
import app.delegate.ResultDispatcher;
import dialogue.Runnable_Reload;
import io.reactivex.rxjava3.disposables.Disposable;
import app.log.AppLog;
import io.reactivex.rxjava3.core.Observable;
import app.p2p.ConnectionListener;
import app.p2p.WifiApConnector;
import app.network.DeviceNetworkStateSync;
import translation2.TranslationSessionController;
import translation.dialogue.NetworkStateViewModel;

import java.util.concurrent.TimeUnit;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Chooses the branch in every callback method and the type that target is cast to; a target of
     * the wrong type throws ClassCastException on the first event.
     */
    public final int kind;
    public final Object target;

    public NetworkStateCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onAvailable(Network network) {
        // Kind 4 and unknown kinds only reach the default branch here, so availability does
        // nothing more for them than the base class does.
        switch (this.kind) {
            // Posted to the UI thread because the callback may run on another thread; the layout
            // runnable's non-zero branch rechecks the network state.
            case 0:
                VideoBuilderSelectActivity activity = (VideoBuilderSelectActivity) this.target;
                activity.runOnUiThread(new VideoBuilderLayoutRunnable(activity, 1));
                return;
            case 1:
                super.onAvailable(network);
                CommonHelpers.logVerbose("AP 连接成功");
                WifiApConnector wifiApConnector = (WifiApConnector) this.target;
                // The boolean from bindProcessToNetwork is only logged; connected is set to true
                // and the connector notified whether or not binding succeeded.
                CommonHelpers.logVerbose("bindProcessToNetwork success: " + wifiApConnector.connectivityManager.bindProcessToNetwork(network));
                // Set before notifyReady, so code run from notifyReady already reads connected as
                // true.
                wifiApConnector.connected = true;
                wifiApConnector.notifyReady();
                return;
            case 2:
                super.onAvailable(network);
                AppLog.logDebug("NetworkStateRequester", "onAvailable");
                ((NetworkStateViewModel) this.target).internetState.postValue(Boolean.TRUE);
                return;
            case 3:
                AppLog.logMessage("DeviceNetworkStateSync, callback onAvailable network=" + network);
                ((DeviceNetworkStateSync) this.target).reportState("available", true);
                return;
            case 4:
            default:
                super.onAvailable(network);
                return;
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onLost(Network network) {
        switch (this.kind) {
            case 0:
                VideoBuilderSelectActivity selectActivity = (VideoBuilderSelectActivity) this.target;
                selectActivity.runOnUiThread(new VideoBuilderLayoutRunnable(selectActivity, 1));
                return;
            case 1:
            default:
                super.onLost(network);
                return;
            case 2:
                super.onLost(network);
                AppLog.logDebug("NetworkStateRequester", "onLost");
                NetworkStateViewModel networkStateViewModel = (NetworkStateViewModel) this.target;
                // report the loss only after a short delay
                Disposable delayedReport = Observable.timer(500L, TimeUnit.MILLISECONDS).subscribe(new ResultDispatcher(this, 4));
                networkStateViewModel.disposables.add(delayedReport);
                return;
            case 3:
                AppLog.logMessage("DeviceNetworkStateSync, callback onLost network=" + network);
                ((DeviceNetworkStateSync) this.target).handler.postDelayed(new DispatchRunnable(21, this, network), 500L);
                return;
            case 4:
                ((TranslationSessionController) this.target).mainHandler.postDelayed(new Runnable_Reload(this, 13), 500L);
                return;
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onUnavailable() {
        switch (this.kind) {
            case 1:
                // Only kind 1 reacts to unavailability; every other kind falls to the default
                // branch.
                super.onUnavailable();
                CommonHelpers.logError("AP 连接失败，网络不可用");
                WifiApConnector wifiApConnector = (WifiApConnector) this.target;
                ConnectivityManager connectivityManager = wifiApConnector.connectivityManager;
                if (connectivityManager != null) {
                    // The callback unregisters itself after the request fails, so this failed
                    // request sends no more events.
                    connectivityManager.unregisterNetworkCallback(this);
                }
                wifiApConnector.connected = false;
                ConnectionListener connectionListener = wifiApConnector.listener;
                if (connectionListener != null) {
                    // A null listener means the failure is recorded only in the connected flag and
                    // the error log.
                    connectionListener.onConnectFailed();
                    return;
                }
                return;
            default:
                super.onUnavailable();
                return;
        }
    }
}
