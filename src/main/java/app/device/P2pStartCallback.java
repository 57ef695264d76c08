/*
 * Carries one media import setup cycle through two chained device commands. The mode 0 callback
 * reacts to the first command by setting the owner's stop request and sending ENABLE_WIFI with a
 * mode 1 callback. The mode 1 callback then sets the owner's state and either connects P2P now or
 * waits for media to go idle. Results for a cycle or session that is no longer current are
 * ignored. Owner fields are written here only inside owner.lock.
 */
package app.device;

import app.binding2.BkCommandSender;
import app.command.CommandId;
import app.avi.util.CommonHelpers;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;

/** Callback handlers for the set-SSID and start-P2P steps of one BK media import setup cycle. */
public final class P2pStartCallback implements CRPCommandCallback {
    /** 0: set SSID, 1: start P2P. */
    public final int mode;
    public final MediaImportSession owner;
    public final long session;
    public final int cycle;
    public final String recoveryContext;
    /**
     * On failure this flag is passed on to cleanupWithReason. On success it makes the P2P
     * connection start even while media is busy.
     */
    public final boolean failIfP2pRecoveryCannotStart;

    /**
     * Only the parameter order differs from the other constructor: (boolean, String) builds mode 0
     * and (String, boolean) builds mode 1, so swapping the arguments picks the other step.
     */
    public P2pStartCallback(MediaImportSession owner, long session, int cycle,
                            boolean failIfP2pRecoveryCannotStart, String recoveryContext) {
        this.mode = 0;
        this.owner = owner;
        this.session = session;
        this.cycle = cycle;
        this.failIfP2pRecoveryCannotStart = failIfP2pRecoveryCannotStart;
        this.recoveryContext = recoveryContext;
    }

    public P2pStartCallback(MediaImportSession owner, long session, int cycle,
                            String recoveryContext, boolean failIfP2pRecoveryCannotStart) {
        this.mode = 1;
        this.owner = owner;
        this.session = session;
        this.cycle = cycle;
        this.recoveryContext = recoveryContext;
        this.failIfP2pRecoveryCannotStart = failIfP2pRecoveryCannotStart;
    }

    @Override
    public void onSuccess() {
        switch (mode) {
            case 0: {
                // The quick cycle check runs before locking, and isCurrentAttempt repeats it under
                // the lock, because the cycle can change in between.
                if (!owner.isCurrentCycle(cycle, session)) return;
                synchronized (owner.lock) {
                    if (!owner.isCurrentAttempt(cycle, session)) return;
                    owner.stopRequested = true;
                }
                CommonHelpers.logInfo("BK media import device Wi-Fi start dispatched: session=" + session
                        + ", cycle=" + cycle);
                BkCommandSender sender = owner.commandDispatcher;
                // Next step: start P2P once the device Wi-Fi is enabled.
                sender.sendCommand(CommandId.ENABLE_WIFI, null,
                        new P2pStartCallback(owner, session, cycle, recoveryContext,
                                failIfP2pRecoveryCannotStart),
                        null);
                break;
            }
            // Any mode other than 0 lands here, but the constructors only ever set 1.
            default: {
                if (!owner.isCurrentCycle(cycle, session)) return;
                boolean mediaBusy;
                synchronized (owner.lock) {
                    if (!owner.isCurrentAttempt(cycle, session)) return;
                    // The state is set before the media check, so it changes even when the
                    // connection is deferred.
                    owner.state = 3;
                    mediaBusy = owner.deviceMediaActive;
                    // While media is busy, the reconnect is deferred: pendingIdleWait is set and
                    // queryFeatureState runs while the lock is still held.
                    if (mediaBusy) {
                        owner.pendingIdleWait = true;
                        owner.queryFeatureState();
                    }
                }
                CommonHelpers.logInfo("BK media import device P2P ready: session=" + session + ", reason="
                        + recoveryContext + ", mediaBusy=" + mediaBusy);
                // With this flag set, the connection starts whether or not media is busy. Without it, a busy session only logs and waits.
                if (failIfP2pRecoveryCannotStart) {
                    // The caller's recoveryContext is passed as the reason here, while the idle
                    // path below uses a fixed reason.
                    owner.connectP2p(cycle, session, recoveryContext);
                } else if (mediaBusy) {
                    CommonHelpers.logInfo("BK media import waits for media idle before P2P reconnect: session="
                            + session);
                } else {
                    owner.connectP2p(cycle, session, "P2P service restarted");
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(int errorCode) {
        switch (mode) {
            case 0:
                // Failure takes no lock and does only the cycle check. A stale failure is dropped
                // rather than cleaning up a newer cycle.
                if (owner.isCurrentCycle(cycle, session)) {
                    owner.cleanupWithReason(MiscHelpers.appendInt(errorCode, "set SSID failed: "),
                            session, failIfP2pRecoveryCannotStart);
                }
                break;
            default:
                if (owner.isCurrentCycle(cycle, session)) {
                    owner.cleanupWithReason(MiscHelpers.appendInt(errorCode, "start P2P failed: "),
                            session, failIfP2pRecoveryCannotStart);
                }
                break;
        }
    }
}
