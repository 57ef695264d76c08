/*
 * Drives one Wi-Fi transfer link to the device and reports its progress as StateEvent values on
 * stateLiveData. connect resets the flags, decides whether the SDK manages the link (only FILE or
 * OTA, and only when supportsSdkTransfer), posts state 1, then either calls enableWifi at once or
 * queries running status and schedules a 500 ms callback. Every state change goes through
 * updateState, which also cancels the enable timeout and clears connecting where needed. The
 * teardown paths set cancelled, clear pending timers and fall back to a local P2P disconnect when
 * SDK cleanup is unavailable.
 */
package wifi;

import io.reactivex.rxjava3.core.Observable;

import app.avi.util.CommonHelpers;

import app.binding.BleSessionHolder;

import app.bluetooth.AiModule;

import app.bluetooth.BtConnectionRegistry;

import app.heartrate.HeartRateManager;

import app.bridge3.CallbackHub;

import callbacks.IndexedCallback;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.disposables.Disposable;

import app.live.VersionedLiveData;

import app.log.AppLog;

import app.model.types.SourceType;

import app.p2p.NetworkBinder;

import app.status.StatusHolder;

import app.util4.ImageBackupUtils;

import android.net.ConnectivityManager;

import android.net.NetworkRequest;

import android.text.TextUtils;

import com.google.protobuf.MiscHelpers;

import java.util.concurrent.TimeUnit;

public final class WifiConnector {
    /**
     * cancelled and cleanupStarted are reset only by connect, so after a disconnect a second one
     * returns early until the next connect.
     */
    public boolean cancelled = false;
    public boolean cleanupStarted = false;
    // Set while a file task conflict stops the FILE transfer, so the stop begins once.
    public boolean conflictStopping = false;
    public boolean connecting = false;
    public boolean connected = false;
    public boolean transferActive = false;
    /**
     * Volatile because isSdkManaged reads these outside the lock, in enableWifi and disableWifi;
     * connect writes them under the lock.
     */
    public volatile boolean sdkManaged = false;
    public volatile boolean otaSdkManaged = false;
    /**
     * enableAttempts counts enable commands that were dispatched; connectAttempts is zeroed by
     * connect and by connectWifiSuccess.
     */
    public int enableAttempts = 0;
    public int connectAttempts = 0;
    /**
     * Copied into NetworkBinder.enabled on each enableWifi, as sdkFlag is passed to
     * setForceApMode.
     */
    public boolean keepAlive = true;
    public boolean sdkFlag = false;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public Disposable timeoutTask;
    /**
     * Bumped by every cancelEnableTimeout. After any cancel, the generation held by an armed timer
     * callback no longer equals this value.
     */
    public long timeoutGeneration = 0;
    public String liveUrl;
    public int state;
    /**
     * Static, so one request is shared by all instances; it is replaced only under the class lock
     * in requestProcessNetwork.
     */
    private static ConnectivityManager.NetworkCallback processNetworkCallback;
    public final CallbackHub listener = new CallbackHub(this);
    public final VersionedLiveData stateLiveData = new VersionedLiveData();
    public SourceType wifiType;

    /**
     * For LIVE, state 4 is posted only when connected is true and liveUrl is non-empty, otherwise
     * nothing is posted. Other types post 4 with a null URL.
     */
    public static void connectWifiSuccess(WifiConnector wifiConnector) {
        AppLog.logDebug("WifiConnector", "connectWifiSuccess: wifiType=" + wifiConnector.wifiType);
        wifiConnector.connectAttempts = 0;
        SourceType wifiType = wifiConnector.wifiType;
        if (wifiType == SourceType.LIVE) {
            AppLog.logDebug("WifiConnector", "connectWifiSuccess: isConnected = " + wifiConnector.connected + ", liveUrl = " + wifiConnector.liveUrl);
            if (wifiConnector.connected && !TextUtils.isEmpty(wifiConnector.liveUrl)) {
                AppLog.logDebug("WifiConnector", "connectWifiSuccess: 连接成功");
                wifiConnector.updateState(4, 0, wifiConnector.liveUrl);
                return;
            }
            return;
        }
        wifiConnector.updateState(4, 0, null);
    }

    /**
     * Synchronized, so of racing callers only the first gets true and goes on to cleanupSdk.
     * Clearing disposables drops the pending 500 ms and restart timers, and the container stays
     * usable for the next connect.
     */
    public synchronized boolean beginDisconnect() {
        if (this.cleanupStarted) {
            AppLog.logDebug("WifiConnector", "disconnect: cleanup already started");
            return false;
        }
        this.cleanupStarted = true;
        AppLog.logDebug("WifiConnector", "disconnect: wifiType=" + this.wifiType);
        this.cancelled = true;
        setConnecting(false);
        this.connected = false;
        cancelEnableTimeout("disconnect");
        this.disposables.clear();
        return true;
    }

    public synchronized void cancelEnableTimeout(String reason) {
        // Incremented even when no task is armed, so a timer that is firing right now still sees
        // an outdated generation.
        this.timeoutGeneration++;
        Disposable disposable = this.timeoutTask;
        if (disposable == null) {
            return;
        }
        AppLog.logDebug("WifiConnector", "cancel wifi enable timeout, reason=" + reason);
        disposable.dispose();
        this.timeoutTask = null;
    }

    /**
     * Tries SDK cleanup first and disconnects the local P2P link only if that returns false.
     * Without P2P support it re-requests a process network in mode 0.
     */
    public static void cleanupSdk() {
        if (!BtConnectionRegistry.instance.disableWifi()) {
            AppLog.logDebug("WifiConnector", "disconnect: SDK cleanup unavailable, fallback to local P2P cleanup");
            NetworkBinder.getConnection().disconnect();
        }
        if (!NetworkBinder.supportsP2p()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) ImageBackupUtils.appContext.getApplicationContext().getSystemService("connectivity");
            requestProcessNetwork(connectivityManager, 0);
        }
    }

    /** Only the latest request stays registered: the one before it is released first. */
    public static synchronized void requestProcessNetwork(ConnectivityManager connectivityManager, int mode) {
        // The old callback is unregistered before the new one is built, so at most one request
        // stays active. Transport types 1 and 0 are NetworkCapabilities Wi-Fi and cellular.
        if (processNetworkCallback != null) {
            connectivityManager.unregisterNetworkCallback(processNetworkCallback);
        }
        processNetworkCallback = new ProcessNetworkCallback(connectivityManager, mode);
        connectivityManager.requestNetwork(new NetworkRequest.Builder().addTransportType(1).addTransportType(0).build(), processNetworkCallback);
    }

    public void setConnecting(boolean value) {
        AppLog.logDebug("WifiConnector", "setConnecting: connecting=" + value);
        this.connecting = value;
    }

    /**
     * States 3, 4 and 5 cancel the enable timeout before the event is posted; 4 and 5 also clear
     * connecting. For example, updateState(5, -1, null) cancels the timer, posts an event with
     * extra -1 and sets connecting false.
     */
    public synchronized void updateState(int newState, int reason, String url) {
        if (newState == 3 || newState == 4 || newState == 5) {
            cancelEnableTimeout("wifi_state_".concat(MiscHelpers.wifiStateName(newState)));
        }
        this.state = newState;
        StateEvent event = new StateEvent();
        event.wifiType = this.wifiType;
        event.state = newState;
        event.liveUrl = url;
        event.extra = reason;
        this.stateLiveData.postValue(event);
        if (newState == 4 || newState == 5) {
            setConnecting(false);
        }
    }

    /**
     * The SDK branch posts state 2 before dispatching and arms no timeout. The local branch posts
     * 2 only after dispatch and then arms a 35 s timer. In both branches, dispatch happens only
     * when the BLE session is connected.
     */
    public void enableWifi() {
        AppLog.logDebug("WifiConnector", "enableWifi: wifiType=" + this.wifiType);
        NetworkBinder.setForceApMode(this.sdkFlag);
        NetworkBinder.enabled = this.keepAlive;
        if (isSdkManaged()) {
            updateState(2, 0, null);
            AiModule iAiBik = BtConnectionRegistry.instance;
            SourceType wifiType = this.wifiType;
            iAiBik.getClass();
            HeartRateManager instance = HeartRateManager.getInstance();
            instance.getClass();
            CommonHelpers.logVerboseTagged("AllwinnerHeartRateManager", "setAlive: true");
            instance.connected = true;
            instance.heartbeatCount = 1;
            boolean setupStarted = BleSessionHolder.instance.isConnected();
            if (setupStarted) {
                iAiBik.controller.setConnectMode(wifiType);
            }
            if (setupStarted) {
                AppLog.logDebug("WifiConnector", "enableWifi: BK SDK setup started");
                this.enableAttempts++;
                return;
            }
            // The SDK branch has no local fallback: a missed dispatch tears the link down and
            // posts state 5.
            abortSdkConnection("enable_command_not_dispatched");
            return;
        }
        AiModule iAiBik2 = BtConnectionRegistry.instance;
        SourceType wifiType2 = this.wifiType;
        iAiBik2.getClass();
        HeartRateManager instance2 = HeartRateManager.getInstance();
        instance2.getClass();
        CommonHelpers.logVerboseTagged("AllwinnerHeartRateManager", "setAlive: true");
        instance2.connected = true;
        instance2.heartbeatCount = 1;
        boolean setupStarted2 = BleSessionHolder.instance.isConnected();
        if (setupStarted2) {
            iAiBik2.controller.setConnectMode(wifiType2);
        }
        if (setupStarted2) {
            updateState(2, 0, null);
            // Cancel, generation bump and task assignment share one lock, so a concurrent
            // cancelEnableTimeout cannot run between them and leave a live timer unreferenced.
            // Example: cancel moves the generation 2 to 3, and the new timer carries 4.
            synchronized (this) {
                cancelEnableTimeout("start_wifi_enable_timeout");
                long generation = this.timeoutGeneration + 1;
                this.timeoutGeneration = generation;
                this.timeoutTask = Observable.timer(35L, TimeUnit.SECONDS).subscribe(new IndexedCallback(this, generation));
            }
            AppLog.logDebug("WifiConnector", "enableWifi: 打开wifi成功");
            this.enableAttempts++;
            return;
        }
        AppLog.logInfo("WifiConnector", "enableWifi: 打开wifi失败");
        // On failure the local link is dropped before state 5 is posted.
        NetworkBinder.getConnection().disconnect();
        updateState(5, -1, null);
    }

    /**
     * State 5 is posted even when disconnect returns early because cleanup had already started.
     */
    public void abortSdkConnection(String reason) {
        AppLog.logInfo("WifiConnector", "BK SDK-managed connection aborted by App, reason=" + reason);
        disconnect();
        updateState(5, -1, null);
    }

    public boolean isSdkManaged() {
        return this.sdkManaged || this.otaSdkManaged;
    }

    public void disconnect() {
        if (!beginDisconnect()) {
            return;
        }
        cleanupSdk();
    }

    /**
     * Runs only for OTA. It resets the same flags as beginDisconnect but leaves cleanupStarted
     * alone and clears otaSdkManaged. The local disconnect runs outside the lock, only when the
     * SDK did not manage the link.
     */
    public void finishVisionOta() {
        boolean wasSdkManaged;
        synchronized (this) {
            if (this.wifiType != SourceType.OTA) {
                return;
            }
            boolean managed = this.otaSdkManaged;
            AppLog.logDebug("WifiConnector", "finishVisionOtaConnection: sdkManaged=" + managed);
            this.cancelled = true;
            setConnecting(false);
            this.connected = false;
            this.otaSdkManaged = false;
            cancelEnableTimeout("vision_ota_finished");
            this.disposables.clear();
            wasSdkManaged = managed;
        }
        if (!wasSdkManaged) {
            NetworkBinder.getConnection().disconnect();
        }
    }

    /**
     * Unlike finishVisionOta, it always asks the SDK to disable Wi-Fi. It drops the local link
     * when the SDK did not manage it or the SDK call returns false.
     */
    public void releaseVisionOta() {
        boolean wasSdkManaged;
        synchronized (this) {
            if (this.wifiType != SourceType.OTA) {
                return;
            }
            wasSdkManaged = this.otaSdkManaged;
            AppLog.logDebug("WifiConnector", "releaseVisionOtaTransport: sdkManaged=" + wasSdkManaged);
            this.cancelled = true;
            setConnecting(false);
            this.connected = false;
            this.otaSdkManaged = false;
            cancelEnableTimeout("vision_ota_release");
            this.disposables.clear();
        }
        boolean managerReady = BtConnectionRegistry.instance.disableWifi();
        if (!wasSdkManaged || !managerReady) {
            NetworkBinder.getConnection().disconnect();
        }
    }

    /**
     * An SDK-managed link is aborted rather than restarted. Otherwise, a successful SDK disable
     * schedules callback code 2 after 10 s for LIVE or 6 s for other types. That timer sits in
     * disposables, so a disconnect cancels it.
     */
    public void disableWifi() {
        if (isSdkManaged()) {
            abortSdkConnection("unexpected_app_restart");
            return;
        }
        cancelEnableTimeout("restart_wifi");
        boolean result = BtConnectionRegistry.instance.disableWifi();
        AppLog.logInfo("WifiConnector", "disableWifi: result = " + result);
        if (result) {
            this.disposables.add(Observable.timer(this.wifiType == SourceType.LIVE ? 10L : 6L, TimeUnit.SECONDS).subscribe(new WifiConnectorCallback(this, 2)));
        } else {
            NetworkBinder.getConnection().disconnect();
            updateState(5, -1, null);
        }
    }

    /**
     * Refuses a second request while connecting or connected, returning false and changing
     * nothing. Otherwise it returns true.
     */
    public synchronized boolean connect(SourceType sourceType) {
        if (this.connecting) {
            AppLog.logDebug("WifiConnector", "connect: isConnecting");
            return false;
        }
        if (this.connected) {
            AppLog.logDebug("WifiConnector", "connect: transfer connection already active, type=" + this.wifiType + ", requestedType=" + sourceType);
            return false;
        }
        this.transferActive = false;
        this.cancelled = false;
        this.cleanupStarted = false;
        this.conflictStopping = false;
        this.wifiType = sourceType;
        AiModule iAiBik = BtConnectionRegistry.instance;
        boolean sdkAvailable = iAiBik.supportsSdkTransfer();
        // Example: with SDK support and type OTA, sdkManaged is false, otaSdkManaged is true and
        // isSdkManaged is true, so enableWifi runs at once. LIVE leaves both flags false.
        this.sdkManaged = sdkAvailable && sourceType == SourceType.FILE;
        this.otaSdkManaged = sdkAvailable && sourceType == SourceType.OTA;
        this.enableAttempts = 0;
        this.connectAttempts = 0;
        cancelEnableTimeout("connect");
        if (iAiBik.controller != null) {
            // The listener is registered only when a controller exists.
            NetworkBinder.liveUrlHolder.primary = this.listener;
        }
        setConnecting(true);
        updateState(1, 0, null);
        if (isSdkManaged()) {
            AppLog.logDebug("WifiConnector", "connect: BK transfer connection managed by SDK, type=" + sourceType);
            enableWifi();
            return true;
        }
        // The status notifier is cleared before querying, so the 500 ms callback code 0 does not
        // see a stale running status.
        StatusHolder.instance.notifier.postValue(null);
        iAiBik.queryRunningStatus();
        this.disposables.add(Observable.timer(500L, TimeUnit.MILLISECONDS).subscribe(new WifiConnectorCallback(this, 0)));
        return true;
    }
}
