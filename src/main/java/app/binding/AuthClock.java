package app.binding;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import app.ble.BleDevice;
import app.ble.BleGatt;
import app.bluetooth.BtConnectionRegistry;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.util4.ImageBackupUtils;
import binding.ConnectAttempt;
import device.DeviceProtocolType;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The one BLE link manager of the app. Every connect attempt gets a new currentSessionId, so
 * work that captured an older id (or an older gatt) can tell it no longer belongs to the link.
 * bandConnected publishes true once the glasses' services are matched, connectionState once the
 * binding confirm is READY, and both false when the link drops; while autoReconnect is set, a
 * dropped link is retried after reconnectDelaySec, which grows while backoffEnabled. eventData
 * reports each failed or timed-out attempt (a ConnectAttempt: address, time of failure). liveData
 * follows the live states the glasses report (LiveStateForwarder).
 */
public final class AuthClock {
    public static final AuthClock INSTANCE = new AuthClock();

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Adapter adapter = new Adapter();
    /** A plain LiveData: a new observer gets the current link state, as its screens expect. */
    public final MutableLiveData connectionState = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData state = connectionState;
    /** The same link state for the bind screens, whose observers hear only its changes. */
    public final VersionedLiveData stateData = new VersionedLiveData(Boolean.FALSE);
    public final VersionedLiveData eventData = new VersionedLiveData();
    public final VersionedLiveData authState = new VersionedLiveData(Boolean.FALSE);
    public final VersionedLiveData bandConnected = new VersionedLiveData(Boolean.FALSE);
    /** The firmware page's rows work while the glasses are connected: it reads this link state. */
    public final MutableLiveData firmwareState = connectionState;
    public final VersionedLiveData wrapperLiveData = new VersionedLiveData();
    /** Whether the glasses push their live stream: true once they report the WebRTC start. */
    public final VersionedLiveData liveData = new VersionedLiveData(Boolean.FALSE);

    public BleDevice device;
    public BleGatt gatt;
    public String deviceAddress;
    public long currentSessionId;
    public long connectSeq;
    public long lastEventTime;
    public long flowId;
    public int scanMode = 40;
    public int reconnectDelaySec = 5;
    public boolean backoffEnabled = true;
    public boolean connecting;
    public boolean connected;
    public boolean autoConnect;
    public boolean autoReconnect = true;
    public boolean reconnectPending;
    public boolean reconnectAllowed = true;
    public boolean reconnectEnabled = true;
    public boolean bindingActive;
    public int pairState;
    public boolean active = true;
    public boolean languagePending;
    public Runnable timeoutTask;
    public Runnable reconnectTask;
    public Object session;
    /**
     * Set while a bond flow is cleaning up the link (BluetoothBondManager marks it).
     */
    public Object cleanupFlow;
    public boolean cleanupActive;

    /**
     * The phone's Bluetooth adapter; createDevice returns null for a malformed address.
     */
    public static final class Adapter {
        public final BluetoothAdapter get() {
            return BluetoothAdapter.getDefaultAdapter();
        }

        public final boolean isEnabled() {
            BluetoothAdapter adapter = get();
            return adapter != null && adapter.isEnabled();
        }

        public final BleDevice createDevice(String address) {
            BluetoothAdapter adapter = get();
            if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
                return null;
            }
            Context context = ImageBackupUtils.appContext;
            BluetoothManager manager = context == null ? null : context.getSystemService(BluetoothManager.class);
            return new BleDevice(context, adapter.getRemoteDevice(address), manager);
        }
    }

    /**
     * Bluetooth connect permission, which Android asks for from API 31 on.
     */
    public static boolean hasConnectPermission() {
        Context context = ImageBackupUtils.appContext;
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || (context != null && ContextCompat.checkSelfPermission(context,
                "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED);
    }

    public static String normalizeAddress(String address) {
        return address == null ? null : address.trim().toUpperCase(Locale.US);
    }

    /**
     * Connects to the bound glasses, whose address DeviceCache keeps under "device_address".
     */
    public final void startBle() {
        String address = DeviceCache.getPref("device_address");
        if (!TextUtils.isEmpty(address)) {
            new BleStateConsumer(this, 0).accept(address);
        }
    }

    /**
     * Scanning while binding is the same as connecting to the address being bound.
     */
    public final void startScan() {
        reconnectEnabled = true;
        startBle();
    }

    /**
     * Starts the GATT link of attempt seq and arms its connect timeout (getConnectTimeoutMs).
     */
    public final synchronized void onConnected(long seq, BleGatt bleGatt) {
        currentSessionId = seq;
        deviceAddress = bleGatt.getDevice().getAddress();
        lastEventTime = System.currentTimeMillis();
        cancelTimeout();
        Runnable timeout = new ConnectTimeout(this, seq, bleGatt);
        timeoutTask = timeout;
        handler.postDelayed(timeout, getConnectTimeoutMs());
        bleGatt.connect();
    }

    /**
     * Called by FailureNotifier when attempt seq reports its link state.
     */
    public final void onStateChange(long seq, BleGatt bleGatt, int newState) {
        synchronized (this) {
            if (seq != currentSessionId || bleGatt != gatt) {
                return;
            }
            lastEventTime = System.currentTimeMillis();
            if (newState == 1) {
                connecting = true;
                return;
            }
            if (newState == 2) {
                // The link is up; it stays "connecting" until the binding confirm publishes READY
                // (BindingSession.complete), which also publishes connectionState.
                cancelTimeout();
                connected = true;
                reconnectDelaySec = 5;
            }
        }
        if (newState == 2) {
            bandConnected.postValue(Boolean.TRUE);
            // Each link that comes up confirms the binding of its device.
            BindingSession.INSTANCE.recordEvent(seq, bleGatt.getDevice().getAddress());
            boolean sendLanguage;
            synchronized (this) {
                sendLanguage = languagePending;
                languagePending = false;
            }
            if (sendLanguage) {
                BtConnectionRegistry.manager.sendLanguage();
            }
        } else if (newState == 0) {
            // The attempt failed (or its link dropped): the bind screen counts it by address and time.
            eventData.postValue(new ConnectAttempt(bleGatt.getDevice().getAddress(), System.currentTimeMillis()));
            handleDisconnect(seq);
            scheduleReconnect();
        }
    }

    public final void onError() {
        AppLog.logMessage("ble connect error, sessionId=" + currentSessionId);
        handleDisconnect(currentSessionId);
        scheduleReconnect();
    }

    /**
     * Clears the link of session sessionId; a newer session is left alone.
     */
    public final void handleDisconnect(long sessionId) {
        boolean wasConnected;
        synchronized (this) {
            if (sessionId != currentSessionId && sessionId + 1 != currentSessionId) {
                return;
            }
            cancelTimeout();
            wasConnected = connected;
            connected = false;
            connecting = false;
        }
        if (wasConnected || !Boolean.FALSE.equals(connectionState.getValue())) {
            connectionState.postValue(Boolean.FALSE);
            stateData.postValue(Boolean.FALSE);
            bandConnected.postValue(Boolean.FALSE);
            authState.postValue(Boolean.FALSE);
        }
    }

    public final synchronized void scheduleReconnect() {
        if (!reconnectPending || !autoReconnect || !reconnectEnabled || reconnectTask != null) {
            return;
        }
        reconnectTask = new ReconnectTask(this);
        handler.postDelayed(reconnectTask, reconnectDelaySec * 1000L);
    }

    public final void reconnect() {
        String address;
        synchronized (this) {
            reconnectTask = null;
            if (!reconnectPending || connected || connecting) {
                return;
            }
            address = deviceAddress;
        }
        if (!TextUtils.isEmpty(address)) {
            new BleStateConsumer(this, 0).accept(address);
        }
    }

    /**
     * Drops the link and stops reconnecting.
     */
    public final void resetState() {
        BleGatt old;
        long sessionId;
        synchronized (this) {
            reconnectPending = false;
            if (reconnectTask != null) {
                handler.removeCallbacks(reconnectTask);
                reconnectTask = null;
            }
            old = gatt;
            gatt = null;
            sessionId = currentSessionId;
            currentSessionId++;
            // The next attempt numbers on from here, so no id is used twice.
            connectSeq = currentSessionId;
        }
        if (old != null) {
            old.disconnect();
        }
        handleDisconnect(sessionId);
    }

    /**
     * Drops the current link. With stopReconnect, or while a bond flow cleans the link up (its
     * cleanupActive mark: the glasses are being removed), it is resetState; otherwise the link is
     * closed and retried after the usual reconnect delay, on a new session id.
     */
    public final void disconnect(boolean stopReconnect) {
        if (stopReconnect || cleanupActive) {
            resetState();
            return;
        }
        BleGatt old;
        long sessionId;
        synchronized (this) {
            old = gatt;
            gatt = null;
            sessionId = currentSessionId;
            currentSessionId++;
            connectSeq = currentSessionId;
        }
        if (old != null) {
            old.disconnect();
        }
        handleDisconnect(sessionId);
        scheduleReconnect();
    }

    public final void finishBinding(boolean bound) {
        bindingActive = false;
        scanMode = 40;
        if (!bound) {
            resetState();
        }
    }

    public final synchronized void setActive(boolean active) {
        this.active = active;
    }

    public final synchronized void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    /**
     * The session's pairing state as the bond flows set it (0 once a pairing is cancelled), with
     * the reason in the log.
     */
    public final synchronized void updateState(int pairState, String reason) {
        this.pairState = pairState;
        AppLog.logMessage("ble session pair state=" + pairState + ", reason=" + reason + ", sessionId=" + currentSessionId);
    }

    public final void cancelTimeout() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    /**
     * Keep-alive tick: a link that should be up but is not gets a reconnect.
     */
    public final void onTick() {
        if (reconnectPending && !isConnected() && !connecting) {
            scheduleReconnect();
        }
    }

    /**
     * A locale change while the link is down: the language goes out on the next connect.
     */
    public final synchronized void updateLanguage() {
        languagePending = true;
    }

    public final boolean claimFlow(Object flow, AtomicBoolean claimed) {
        return flow != null && claimed.compareAndSet(false, true);
    }

    public final long getConnectTimeoutMs() {
        return 30000L;
    }

    public final synchronized boolean isConnected() {
        return connected;
    }

    public final boolean isBleConnected() {
        return isConnected();
    }

    public final Boolean getConnectedState() {
        return isConnected();
    }

    public final Boolean getConnectionState() {
        return isConnected();
    }

    public final boolean isReady() {
        return isConnected() && !connecting;
    }

    public final boolean isSessionReady() {
        return isReady();
    }

    public final boolean isSessionOpen() {
        return isConnected();
    }

    public final boolean isCommandReady() {
        return isReady();
    }

    public final boolean canSendCommand() {
        return isReady();
    }

    public final synchronized boolean isAvailable() {
        return active && isConnected();
    }

    public final boolean isActive() {
        return active && isConnected();
    }

    public final boolean isSessionActive() {
        return isConnected();
    }

    public final boolean isAuthenticated() {
        return Boolean.TRUE.equals(authState.getValue());
    }

    public final boolean isVideoReady() {
        return isReady();
    }

    public final boolean hasNewFirmware() {
        return Boolean.TRUE.equals(connectionState.getValue());
    }

    public final synchronized long getSessionId() {
        return currentSessionId;
    }

    public final long currentSessionId() {
        return getSessionId();
    }

    public final long bleSessionId() {
        return getSessionId();
    }

    public final long sessionId() {
        return getSessionId();
    }

    /**
     * The clock of this link counts sessions: it reads the current session id.
     */
    public final long now() {
        return getSessionId();
    }

    public final long currentTime() {
        return getSessionId();
    }

    public final long nowMillis() {
        return SystemClock.elapsedRealtime();
    }

    public final long getTimestamp() {
        return lastEventTime;
    }

    public final synchronized String getAddress() {
        return deviceAddress;
    }

    /**
     * The connected glasses' protocol type, read from the link's services (UNKNOWN without a link).
     */
    public final synchronized DeviceProtocolType resolveDeviceType() {
        BleGatt current = gatt;
        return current == null ? DeviceProtocolType.UNKNOWN : current.getDeviceProtocolType();
    }

    public final String currentAddress() {
        return getAddress();
    }

    public final String connectedMac() {
        return isConnected() ? getAddress() : null;
    }

    public final String currentDeviceId() {
        return normalizeAddress(getAddress());
    }

    public final String getBoundAddress() {
        return DeviceCache.getPref("device_address");
    }

    /**
     * The key of the current link is the address of its device.
     */
    public final synchronized String getSessionKey() {
        return deviceAddress;
    }

    public final Object getSessionToken() {
        return getSessionKey();
    }

    public final Object getConnectionToken() {
        return getSessionKey();
    }

    public final boolean matchesAddress(String current, String address) {
        return current != null && address != null && current.equalsIgnoreCase(address);
    }

    /**
     * True while the link is up in session sessionId with the device at address.
     */
    public final synchronized boolean matchesSession(long sessionId, String address) {
        return connected && sessionId == currentSessionId && matchesAddress(deviceAddress, address);
    }

    public final boolean isSessionMatch(long sessionId, String sessionKey) {
        return matchesSession(sessionId, sessionKey);
    }

    public final boolean isSessionValid(long sessionId, String address) {
        return matchesSession(sessionId, address);
    }

    public final boolean isSameSession(long sessionId, String address) {
        return matchesSession(sessionId, address);
    }

    public final boolean isCurrent(long sessionId, String address) {
        return matchesSession(sessionId, address);
    }

    public final boolean isActive(long sessionId, String address) {
        return active && matchesSession(sessionId, address);
    }

    public final boolean isCurrentAttempt(long attemptId, String address) {
        return matchesSession(attemptId, address);
    }

    public final boolean isCurrentSession(long sessionId, String address) {
        return matchesSession(sessionId, address);
    }

    public final boolean isCurrentSession(String address, long sessionId) {
        return matchesSession(sessionId, address);
    }

    public final boolean isSessionActive(long sessionId, String address) {
        return matchesSession(sessionId, address);
    }

    /**
     * True when a status taken at time belongs to the current link with the device at address.
     */
    public final synchronized boolean matches(long time, String address) {
        return connected && time >= lastEventTime && matchesAddress(deviceAddress, address);
    }

    /**
     * A session is synced once: only while it is the current one.
     */
    public final boolean shouldSync(long sessionId, String address) {
        return sessionId > 0 && matchesSession(sessionId, address);
    }

    /**
     * Fires when attempt seq has not reached its services within the connect timeout.
     */
    public static final class ConnectTimeout implements Runnable {
        public final AuthClock owner;
        public final long sessionId;
        public final BleGatt gatt;

        public ConnectTimeout(AuthClock owner, long sessionId, BleGatt gatt) {
            this.owner = owner;
            this.sessionId = sessionId;
            this.gatt = gatt;
        }

        @Override
        public void run() {
            AuthClock clock = owner;
            synchronized (clock) {
                if (sessionId != clock.currentSessionId || gatt != clock.gatt || !clock.connecting) {
                    return;
                }
                clock.timeoutTask = null;
                if (clock.backoffEnabled) {
                    clock.reconnectDelaySec = Math.min(clock.reconnectDelaySec + 5, 120);
                }
            }
            clock.eventData.postValue(new ConnectAttempt(gatt.getDevice().getAddress(), System.currentTimeMillis()));
            gatt.disconnect();
            clock.handleDisconnect(sessionId);
            clock.scheduleReconnect();
        }
    }

    public static final class ReconnectTask implements Runnable {
        public final AuthClock owner;

        public ReconnectTask(AuthClock owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.reconnect();
        }
    }
}
