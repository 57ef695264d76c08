package app.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.avi.util.CommonHelpers;

import connection.ConnectionHolder;

/**
 * Joins the glasses' Wi-Fi Direct group: searches peers until the device named by the SSID shows
 * up, connects to it, polls the connection info until the group has an owner address, then
 * publishes the addresses to the P2P address session and reports ready. Every attempt has its own
 * generation; callbacks of an older attempt find it changed and do nothing. Messages on handler:
 * 10 the search deadline, 11 the connection-info deadline, 12 the next periodic search.
 */
public final class WifiP2pConnector extends WifiConnector {
    public static final long STOP_TIMEOUT_MILLIS = 10000L;

    public Context context;
    public WifiP2pManager manager;
    public WifiP2pManager.Channel channel;
    public Handler handler;
    public ConnectionTimings timings = new ConnectionTimings(30000L, 5000L);
    /** The glasses' device name: the SSID they announced. */
    public String targetName;
    /** Told when a formed group is lost later. */
    public ConnectionListener linkCallback;
    /** A teardown waiting for its result; the peer receiver is then left to it. */
    public RecoveryListener pendingRequest;
    public P2pRecoveryController currentAttempt;
    public WifiP2pDevice peerDevice;
    public BroadcastReceiver peerReceiver;
    public int generation;
    public int addressSession;
    /** Elapsed-realtime deadline of the current attempt. */
    public long startTime;
    public boolean connecting;
    public boolean requestAccepted;
    public boolean groupFormed;
    public boolean retryScheduled;
    public boolean polling;
    public boolean successScheduled;
    public boolean connectionClosed;
    public boolean completed;
    public int pollCount;
    public int connectAttempts;
    public int discoverAttempts;
    public int stopAttempts;
    public int cancelAttempts;

    /** Takes the Wi-Fi Direct service and opens its channel once. */
    public final synchronized void initContext(Context appContext) {
        if (appContext == null) {
            return;
        }
        context = appContext.getApplicationContext();
        if (manager == null) {
            manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        }
        if (manager != null && channel == null) {
            channel = manager.initialize(context, context.getMainLooper(), new ChannelDisconnectListener(generation, 0, this));
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public final synchronized boolean isCurrentGeneration(int expected) {
        return expected == generation;
    }

    /** The attempt of this generation is still running: not closed, failed or finished. */
    public final synchronized boolean isActive(int expected) {
        return expected == generation && !connectionClosed && !completed;
    }

    @Override
    public void connect(Context appContext, String ssid, String password, ConnectionListener connectionListener) {
        startConnect(appContext, ssid, new ConnectionTimings(30000L, 5000L), connectionListener);
    }

    public final void connectDirect(Context appContext, String ssid, ConnectionTimings connectionTimings, ConnectionListener connectionListener) {
        startConnect(appContext, ssid, connectionTimings, connectionListener);
    }

    /** Starts a new attempt for the device named ssid; any earlier attempt becomes stale. */
    public final void startConnect(Context appContext, String ssid, ConnectionTimings connectionTimings, ConnectionListener connectionListener) {
        unregisterReceiver();
        initContext(appContext);
        int gen;
        synchronized (this) {
            generation = generation != Integer.MAX_VALUE ? generation + 1 : 1;
            gen = generation;
            listener = connectionListener;
            timings = connectionTimings;
            targetName = ssid;
            readyNotified = false;
            connecting = false;
            requestAccepted = false;
            groupFormed = false;
            retryScheduled = false;
            polling = false;
            successScheduled = false;
            connectionClosed = false;
            completed = false;
            pollCount = 0;
            connectAttempts = 0;
            discoverAttempts = 0;
            stopAttempts = 0;
            cancelAttempts = 0;
            peerDevice = null;
            startTime = SystemClock.elapsedRealtime() + connectionTimings.timeoutMillis;
            handler = new P2pTimeoutHandler(this, Looper.getMainLooper(), gen);
            addressSession = SessionHolder.SESSION.startSession();
        }
        CommonHelpers.logVerbose("P2P connect start: generation=" + gen + ", target=" + ssid);
        if (manager == null || channel == null) {
            onConnectFailed(gen, "wifi p2p unavailable");
            return;
        }
        registerReceiver(gen);
        discoverPeers(gen);
    }

    /** Asks the system for the peer list whenever it changes, until the target is found. */
    public final void registerReceiver(int gen) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction()) && isActive(gen)) {
                    manager.requestPeers(channel, new PeerDiscoveryListener(new ConnectionHolder(WifiP2pConnector.this, gen)));
                }
            }
        };
        synchronized (this) {
            peerReceiver = receiver;
        }
        context.registerReceiver(receiver, new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    public final void unregisterReceiver() {
        BroadcastReceiver receiver;
        synchronized (this) {
            receiver = peerReceiver;
            peerReceiver = null;
        }
        if (receiver != null && context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                CommonHelpers.logVerbose("P2P receiver already unregistered");
            }
        }
    }

    public final void discoverPeers(int gen) {
        synchronized (this) {
            if (!isActive(gen)) {
                return;
            }
            discoverAttempts++;
        }
        manager.discoverPeers(channel, new DiscoveryActionListener(this, gen));
    }

    /** Connects to the found device once per attempt, as a client of its group. */
    public static void connectToPeer(WifiP2pConnector session, WifiP2pDevice device, int gen) {
        synchronized (session) {
            if (!session.isActive(gen) || session.connecting || session.requestAccepted) {
                return;
            }
            session.connecting = true;
            session.connectAttempts++;
            session.peerDevice = device;
        }
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        config.wps.setup = WpsInfo.PBC;
        config.groupOwnerIntent = 0;
        CommonHelpers.logVerbose("P2P connect to peer: " + device.deviceName + ", attempt=" + session.connectAttempts);
        session.manager.connect(session.channel, config, new P2pActionListener(session, gen, device, 0));
    }

    /** Polls the connection info until the group is formed; message 11 bounds the wait. */
    public final void startPolling(int gen, String reason) {
        synchronized (this) {
            if (!isActive(gen)) {
                return;
            }
            polling = true;
            pollCount = 0;
        }
        CommonHelpers.logVerbose("P2P poll connection info: generation=" + gen + ", reason=" + reason);
        handler.removeMessages(11);
        handler.sendEmptyMessageDelayed(11, Math.max(0L, startTime - SystemClock.elapsedRealtime()));
        pollConnectionInfo(gen, 1);
    }

    public final void pollConnectionInfo(int gen, int count) {
        synchronized (this) {
            if (!isActive(gen) || !polling) {
                return;
            }
            pollCount = count;
        }
        manager.requestConnectionInfo(channel, new P2pConnectionInfoListener(this, gen, count));
    }

    public final void stopPeerDiscovery(int gen) {
        synchronized (this) {
            if (!isCurrentGeneration(gen)) {
                return;
            }
            stopAttempts++;
        }
        manager.stopPeerDiscovery(channel, new P2pActionListener(this, gen, handler, 1));
    }

    public final void removeTimeoutMessages() {
        Handler current = handler;
        if (current != null) {
            current.removeMessages(10);
            current.removeMessages(12);
        }
    }

    public final void removePollMessage() {
        Handler current = handler;
        if (current != null) {
            current.removeMessages(11);
        }
    }

    /** The group is up with the glasses as owner: the attempt succeeds and ready is reported. */
    public final void onGroupConnected(int gen) {
        synchronized (this) {
            if (!isActive(gen)) {
                return;
            }
            completed = true;
            connecting = false;
            retryScheduled = false;
            polling = false;
            successScheduled = false;
        }
        removeTimeoutMessages();
        removePollMessage();
        unregisterReceiver();
        CommonHelpers.logInfo("P2P connection completed: generation=" + gen);
        notifyReady();
    }

    /** Ends the attempt of this generation once and tells the listener. */
    public final void onConnectFailed(int gen, String reason) {
        ConnectionListener current;
        int session;
        synchronized (this) {
            if (!isCurrentGeneration(gen) || completed || connectionClosed) {
                return;
            }
            completed = true;
            connecting = false;
            retryScheduled = false;
            polling = false;
            current = listener;
            session = addressSession;
        }
        removeTimeoutMessages();
        removePollMessage();
        unregisterReceiver();
        SessionHolder.SESSION.clearSession(session);
        CommonHelpers.logError("P2P connect failed: generation=" + gen + ", reason=" + reason);
        if (current != null) {
            current.onConnectFailed();
        }
    }

    /** A formed group went away: the link callback hears of it. */
    public final void onLinkLost(int gen, String reason) {
        ConnectionListener current;
        synchronized (this) {
            if (!isCurrentGeneration(gen) || connectionClosed) {
                return;
            }
            groupFormed = false;
            current = linkCallback;
        }
        CommonHelpers.logError("P2P link lost: generation=" + gen + ", reason=" + reason);
        if (current != null) {
            current.onConnectFailed();
        }
    }

    /** Cancels a pending invitation, or removes the group. */
    public final void cancelOrRemoveGroup(int gen, WifiP2pManager p2pManager, WifiP2pManager.Channel p2pChannel, WifiP2pDevice device, boolean force) {
        synchronized (this) {
            if (!isCurrentGeneration(gen)) {
                return;
            }
            cancelAttempts++;
        }
        if (!force && device != null && device.status == WifiP2pDevice.INVITED) {
            p2pManager.cancelConnect(p2pChannel, new TeardownActionListener(this, gen, p2pManager, p2pChannel, device, force, 0));
        } else {
            p2pManager.removeGroup(p2pChannel, new TeardownActionListener(this, gen, p2pManager, p2pChannel, device, force, 1));
        }
    }

    /** Leaves the group without waiting for the result. */
    @Override
    public void disconnect() {
        int gen;
        int session;
        synchronized (this) {
            connectionClosed = true;
            gen = generation;
            session = addressSession;
        }
        removeTimeoutMessages();
        removePollMessage();
        unregisterReceiver();
        SessionHolder.SESSION.clearSession(session);
        if (manager != null && channel != null) {
            cancelOrRemoveGroup(gen, manager, channel, peerDevice, true);
        }
    }

    /**
     * Leaves the group and confirms it is gone through a P2pRecoveryController, which tells
     * callback the outcome once, at the latest after STOP_TIMEOUT_MILLIS.
     */
    public final void stopConnection(RecoveryListener callback) {
        int gen;
        int session;
        P2pRecoveryController controller;
        synchronized (this) {
            connectionClosed = true;
            gen = generation;
            session = addressSession;
            pendingRequest = callback;
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            controller = new P2pRecoveryController(this, gen, manager, channel, peerDevice, handler, timings.maxAttempts, callback);
            currentAttempt = controller;
        }
        removeTimeoutMessages();
        removePollMessage();
        unregisterReceiver();
        SessionHolder.SESSION.clearSession(session);
        if (manager == null || channel == null) {
            controller.teardown("wifi p2p unavailable", true, true);
            return;
        }
        handler.postDelayed(controller.timeoutRunnable, STOP_TIMEOUT_MILLIS);
        controller.stopDiscovery(1, controller.epoch);
    }

    /** Publishes the glasses' address and the phone's own address in their group. */
    public static void updateLocalAddress(WifiP2pConnector session, WifiP2pInfo info, int gen) {
        if (!session.isCurrentGeneration(gen) || info == null || info.groupOwnerAddress == null) {
            return;
        }
        String ownerAddress = info.groupOwnerAddress.getHostAddress();
        String localAddress = NetworkBinder.findSiblingAddress(NetworkBinder.listLocalIpv4Addresses(), ownerAddress);
        P2pAddressSession addresses = SessionHolder.SESSION;
        synchronized (addresses) {
            if (!addresses.isActiveGeneration(session.addressSession)) {
                CommonHelpers.logVerbose("Ignore stale P2P address update: generation=" + gen);
                return;
            }
            addresses.pendingSsid = ownerAddress;
            if (localAddress != null) {
                addresses.pendingPassword = localAddress;
                addresses.state = 3;
            }
        }
        CommonHelpers.logVerbose("P2P addresses: owner=" + ownerAddress + ", local=" + localAddress);
    }

    /** Without an address of its own yet, the session takes the group owner's as its host. */
    public static void applyFallbackHost(WifiP2pConnector session, WifiP2pInfo info) {
        if (info == null || info.groupOwnerAddress == null) {
            return;
        }
        P2pAddressSession addresses = SessionHolder.SESSION;
        synchronized (addresses) {
            if (P2pAddressSession.isBlank(addresses.localAddress)) {
                addresses.localAddress = info.groupOwnerAddress.getHostAddress();
            }
        }
    }
}
