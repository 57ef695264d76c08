/*
 * Runs one Wi-Fi P2P recovery attempt for a WifiP2pConnector and ends it exactly once through
 * teardown. Framework callbacks (group info, cancel or remove group, peers, stop discovery)
 * re-enter through static or instance steps, each tagged with the epoch it was issued under. Each
 * step first checks isCurrentEpoch, so results from a superseded channel or a stale connector
 * generation are dropped. A RuntimeException from a manager call triggers a single channel
 * rebuild; after that, failures tear the attempt down. The controller's finished flag, timeoutTask
 * and epoch are guarded by its own monitor, and owner.currentAttempt by the owner's.
 */
package app.p2p;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.text.TextUtils;

import dispatch.DispatchRunnable;
import com.google.protobuf.MiscHelpers;
import app.format.LogFormatter;
import app.avi.util.CommonHelpers;

public final class P2pRecoveryController {
    /**
     * Connector generation this attempt belongs to; once the owner moves on, isActive turns false
     * and non-forced teardowns become no-ops.
     */
    public final int generation;
    public final RecoveryListener callback;
    public final WifiP2pConnector owner;
    /**
     * Posted on the handler elsewhere; teardown removes it so it cannot fire after the attempt has
     * ended.
     */
    public final DispatchRunnable timeoutRunnable = new DispatchRunnable(this, 9);
    public final int maxAttempts;
    public final WifiP2pDevice thisDevice;
    public WifiP2pManager p2pManager;
    public int rebuildCount;
    /**
     * Bumped on every channel rebuild; callbacks carry the epoch they were created with, so after
     * a rebuild from 1 to 2 any listener still holding 1 is ignored.
     */
    public int epoch;
    public WifiP2pManager.Channel channel;
    public Handler handler;
    public boolean finished;
    /**
     * Cleared inside the lock during teardown so only the first caller removes it from the
     * handler.
     */
    public StabilityRecheckTask timeoutTask;

    public P2pRecoveryController(WifiP2pConnector connector, int generation,
                  WifiP2pManager manager, WifiP2pManager.Channel channel,
                  WifiP2pDevice device, Handler handler, int maxAttempts,
                  RecoveryListener callback) {
        this.owner = connector;
        this.generation = generation;
        this.p2pManager = manager;
        this.channel = channel;
        this.thisDevice = device;
        this.handler = handler;
        // Clamped so a zero or negative request still allows one attempt.
        this.maxAttempts = Math.max(1, maxAttempts);
        this.callback = callback;
        // Starts at 0 without a channel, so callbacks issued under epoch 1 are rejected until a
        // rebuild creates one.
        this.epoch = channel != null ? 1 : 0;
    }

    public final void teardown(String reason, boolean successCallback, boolean force) {
        StabilityRecheckTask timeout;
        synchronized (this) {
            // The finished check makes teardown run at most once; later calls return without
            // logging or invoking the callback.
            if (finished) {
                return;
            }
            // force lets a caller end an attempt whose generation is already stale.
            if (!force && !owner.isCurrentGeneration(generation)) {
                return;
            }
            finished = true;
            timeout = this.timeoutTask;
            this.timeoutTask = null;
        }
        // Callbacks are removed outside the lock, using the task captured inside it.
        Handler w = this.handler;
        if (w != null) {
            w.removeCallbacks(this.timeoutRunnable);
            if (timeout != null) {
                this.handler.removeCallbacks(timeout);
            }
        }
        // A successful recovery resets the owner's connection state so a fresh connection flow
        // starts from scratch.
        if (successCallback) {
            this.owner.peerDevice = null;
            this.owner.groupFormed = false;
            this.owner.requestAccepted = false;
            this.owner.connecting = false;
            this.owner.retryScheduled = false;
            this.owner.polling = false;
            this.owner.successScheduled = false;
            this.owner.pollCount = 0;
        }
        WifiP2pConnector outer = this.owner;
        synchronized (outer) {
            // Another attempt may already have replaced this one, so the slot is cleared only if
            // it still points here.
            if (outer.currentAttempt == this) {
                outer.currentAttempt = null;
            }
        }
        StringBuilder sb = new StringBuilder("P2P recovery teardown complete: generation=");
        sb.append(this.generation).append(", success=").append(successCallback).append(", reason=").append(reason);
        CommonHelpers.logVerbose(sb.toString());
        // Runs last, after all state is reset, so the listener sees a settled connector.
        this.callback.onRecoveryComplete(successCallback);
    }

    public static void queryGroupInfo(P2pRecoveryController controller, int phaseType, int callbackEpoch) {
        if (!controller.isCurrentEpoch(callbackEpoch)) {
            return;
        }
        // The channel is captured so the verifier checks against the channel the query was
        // actually sent on.
        WifiP2pManager.Channel chan = controller.channel;
        try {
            controller.p2pManager.requestGroupInfo(
                    chan,
                    new GroupAbsenceVerifier(controller, callbackEpoch, chan, phaseType));
        } catch (RuntimeException exc) {
            StringBuilder msg = new StringBuilder("P2P recovery group query failed: generation=");
            msg.append(controller.generation).append(", error=").append(exc.getMessage());
            CommonHelpers.logDebug(msg.toString());
            // Only the first failure rebuilds; rebuildCount is already 1 after a rebuild, so a
            // second failure ends the attempt.
            if (controller.rebuildCount < 1) {
                controller.rebuildChannel("group query failed");
            } else {
                controller.teardown("group query failed after channel rebuild", false, false);
            }
        }
    }

    public static void cancelOrRemoveGroup(
            P2pRecoveryController controller, int flag, int phaseType, int callbackEpoch) {
        if (!controller.isCurrentEpoch(callbackEpoch)) {
            return;
        }
        WifiP2pManager.Channel c = controller.channel;
        WifiP2pDevice peer = controller.thisDevice;
        // 4 is WifiP2pDevice.UNAVAILABLE, used for logging when no device is known.
        int actualStatus = peer == null ? 4 : peer.status;
        // Flag 1 means the group is already gone, so recovery counts as successful without any
        // framework call; flag 2 cancels a pending connect; anything else removes the group.
        if (flag == 1) {
            String sbReason = "system group already absent, status=" +
                    actualStatus;
            controller.teardown(sbReason, true, false);
            return;
        }
        RemoveGroupActionListener listener =
                new RemoveGroupActionListener(controller, phaseType, callbackEpoch, flag, c);
        try {
            if (flag == 2) {
                controller.p2pManager.cancelConnect(c, listener);
            } else {
                controller.p2pManager.removeGroup(c, listener);
            }
        } catch (RuntimeException exc) {
            if (controller.rebuildCount < 1) {
                // The failure reason is built from the action name for the flag.
                String rsn = MiscHelpers.p2pCleanupActionName(flag).concat(" exception");
                controller.rebuildChannel(rsn);
            } else {
                String teardownReason = MiscHelpers.p2pCleanupActionName(flag) +
                        " failed: " + exc.getMessage();
                controller.teardown(teardownReason, false, false);
            }
        }
    }

    public static void requestPendingPeers(
            P2pRecoveryController controller,
            int callbackEpoch, int phaseType, int actionEnum, int step) {
        if (!controller.isCurrentEpoch(callbackEpoch)) {
            return;
        }
        String hwAddr;
        if (controller.thisDevice == null) {
            hwAddr = null;
        } else {
            hwAddr = controller.thisDevice.deviceAddress;
        }
        // Peer verification needs this device's address, so a null device or an empty address ends
        // the attempt as a failure.
        if (TextUtils.isEmpty(hwAddr)) {
            controller.teardown(
                    "pending connection target address unavailable", false, false);
            return;
        }
        WifiP2pManager.Channel channel = controller.channel;
        PeerVerificationListener listener;
        try {
            listener = new PeerVerificationListener(
                    controller, callbackEpoch, channel, hwAddr, phaseType, actionEnum, step);
            controller.p2pManager.requestPeers(channel, listener);
        } catch (RuntimeException e) {
            String reason = "pending connection peer query failed: " + e.getMessage();
            controller.teardown(reason, false, false);
        }
    }

    public final synchronized boolean isActive() {
        return !finished && owner.isCurrentGeneration(generation);
    }

    /**
     * Both checks run under the same monitor, so a rebuild cannot change epoch between them.
     */
    public final synchronized boolean isCurrentEpoch(int expectedEpoch) {
        return isActive() && epoch == expectedEpoch;
    }

    // Rebuilds the P2P channel once; a further failure ends the recovery.
    public final void rebuildChannel(String reason) {
        Context ctx;
        if (!isActive()) {
            return;
        }
        // Each failure branch ends the attempt with success=false, so the caller is always
        // notified.
        if (rebuildCount >= 1) {
            teardown("channel rebuild unavailable: " + reason, false, false);
            return;
        }
        WifiP2pConnector outer = owner;
        ctx = outer.context;
        if (ctx == null) {
            teardown("channel rebuild unavailable: " + reason, false, false);
            return;
        }
        if (p2pManager == null) {
            // The manager is looked up lazily from the owner's context when none was supplied.
            p2pManager = (WifiP2pManager) ctx
                    .getSystemService("wifip2p");
            if (p2pManager == null) {
                teardown("channel rebuild unavailable: " + reason, false, false);
                return;
            }
        }
        // The count and epoch are updated before initialize, so a throwing initialize still uses
        // up the single rebuild and old callbacks are already invalidated.
        rebuildCount++;
        int i = epoch + 1;
        epoch = i;
        try {
            Context initContext = outer.context;
            channel = p2pManager.initialize(
                    initContext,
                    initContext.getMainLooper(),
                    new ChannelDisconnectListener(i, 1, this));
        } catch (RuntimeException e) {
            teardown("channel rebuild failed: " + e.getMessage(), false, false);
            return;
        }
        if (channel == null) {
            teardown("channel rebuild returned null", false, false);
            return;
        }
        // The new manager, channel and handler are published to the owner so later connector calls
        // use the rebuilt channel.
        outer.manager = p2pManager;
        outer.channel = channel;
        outer.handler = handler;
        StringBuilder sb = new StringBuilder("P2P recovery channel rebuilt: generation=");
        LogFormatter.appendFields(sb, this.generation, ", epoch=", i, ", reason=");
        sb.append(reason);
        CommonHelpers.logDebug(sb.toString());
        // Recovery restarts from its first step, stopping discovery, under the new epoch.
        stopDiscovery(1, i);
    }

    public final void stopDiscovery(int attempt, int callbackEpoch) {
        if (!isCurrentEpoch(callbackEpoch)) {
            return;
        }
        // The channel is captured so the action listener validates against the channel the request
        // used.
        WifiP2pManager.Channel ch = channel;
        try {
            p2pManager.stopPeerDiscovery(
                    ch,
                    new StopDiscoveryActionListener(this, callbackEpoch, ch, attempt));
        } catch (RuntimeException exc) {
            if (rebuildCount < 1) {
                rebuildChannel("stop discovery exception");
            } else {
                String reason = "stop discovery failed: " + exc.getMessage();
                teardown(reason, false, false);
            }
        }
    }
}
