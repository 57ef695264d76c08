/*
 * Tracks one passive OTA resume attempt at a time for a BK BLE session. It moves through the idle,
 * waiting-for-session, pending-progress and delivering states under a single lock. tryAccept
 * starts an attempt, attaches an opcode listener and a session callback to the connection, and
 * arms a timeout. takeForCallback gives a single caller a ResumeTicket and marks the attempt as
 * delivering, and release ends it. A generation counter is checked on each entry, so timers and
 * listeners from an earlier attempt fall through as no-ops.
 */
package app.elvevo;

import app.avi.util.CommonHelpers;
import app.binding2.BleConnection;
import app.binding2.CallbackRunner;
import app.common.ResumeTicket;
import app.ota2.PassiveOtaListener;

import com.dravelio.glasses.conn.listener.CRPOtaListener;

import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

/**
 * 被动恢复监听器生命周期控制器。
 * <p>
 * 回调前通过 takeForCallback 取得 ticket，并在锁外解除 listener/session 注册；
 * callback 在锁外执行，结束后由 release 生成新的 generation。
 */
public final class PassiveResumeController {
    private static final int IDLE = 1;
    private static final int WAITING_FOR_SESSION = 2;
    private static final int PENDING_PROGRESS = 3;
    private static final int DELIVERING = 4;

    public final FirmwareResolver scheduler;
    public final FirmwareResolver owner;
    public final Object lock = new Object();
    /**
     * Incremented by tryAccept and release. Tasks and tickets capture it so that work from an
     * earlier attempt can tell it is stale.
     */
    public int generation;
    /**
     * Holds one of the four constants above. DELIVERING blocks new accepts and further tickets
     * until release returns the controller to IDLE.
     */
    public int state = IDLE;
    /**
     * Zero when no timeout is armed, otherwise the mode last passed to scheduleTimeout.
     * takeForCallback compares it against the mode a task carries.
     */
    public int resumeMode;
    public BleConnection session;
    public String deviceAddress;
    public PassiveOtaListener listener;
    public ScheduledFuture timeoutFuture;
    public BkEventListener pendingRegistration;
    public FailureNotifier sessionCallback;
    /**
     * Cleared by tryAccept and set once a ticket has been granted progress delivery, so the
     * progress flag is true on at most one ticket per accepted attempt.
     */
    public boolean callbackSent;

    public PassiveResumeController(FirmwareResolver scheduler, ElveVoWifiCommands commands,
                                   FirmwareResolver owner) {
        this.scheduler = scheduler;
        this.owner = owner;
    }

    /**
     * Does nothing without a listener. Without a BLE session the callback runs on the calling
     * thread and any Throwable is logged rather than propagated. Otherwise execution is delegated
     * to CallbackRunner.runSafely under the given label.
     */
    public static void invokeCallback(BleConnection bleSession, String label, CRPOtaListener listener,
                                      Runnable callback) {
        if (listener == null) {
            return;
        }
        if (bleSession == null) {
            try {
                callback.run();
            } catch (Throwable error) {
                CommonHelpers.logError("ble callback error: " + label + ", " + error.getMessage());
            }
            return;
        }
        CallbackRunner.runSafely(callback, label);
    }

    /**
     * Expects the caller to hold lock, as tryAccept does. The session generation is captured
     * before anything is attached, so a reconnect that happens during registration is detected
     * afterwards.
     */
    public boolean registerSession(int expectedGeneration, BleConnection bleSession) {
        int expectedSessionGeneration = bleSession.getCurrentGeneration();
        pendingRegistration = new BkEventListener(this, expectedGeneration, expectedSessionGeneration, bleSession);
        sessionCallback = new FailureNotifier(this, expectedGeneration, bleSession);
        session = bleSession;
        bleSession.addSessionCallback(sessionCallback);
        // Opcode 59 events go to the pending registration, which carries both the controller
        // generation and the session generation.
        bleSession.getBkEventDispatcher().addOpcodeListener(59, pendingRegistration);
        // If the session vanished or its generation moved on while attaching, both attachments are
        // handed back and all three fields are cleared. A false result makes tryAccept arm the
        // long reconnect timeout instead of the short one.
        if (bleSession.getSession() == null || !bleSession.isCurrentGeneration(expectedSessionGeneration)) {
            ElveVoWifiCommands.registerCommandListener(bleSession, pendingRegistration);
            bleSession.removeSessionCallback(sessionCallback);
            session = null;
            pendingRegistration = null;
            sessionCallback = null;
            // logPassiveError takes lock again, which works here because Java monitors are
            // reentrant.
            logPassiveError("session changed while registering; wait for BLE reconnect");
            return false;
        }
        return true;
    }

    /**
     * Returns null unless the generation is current, an attempt is active and not already
     * delivering, and the optional state, mode and session checks pass. A zero or null argument
     * disables its check. The winner flips state to DELIVERING inside the lock, so concurrent
     * timeout and event paths cannot both obtain a ticket for the same attempt.
     */
    public ResumeTicket takeForCallback(int expectedGeneration, BleConnection expectedSession,
                                        int sessionGeneration, int requiredState, boolean deliverProgress,
                                        int requiredMode) {
        ResumeTicket pending;
        BleConnection oldSession;
        BkEventListener oldRegistration;
        FailureNotifier oldCallback;
        synchronized (lock) {
            if (generation != expectedGeneration || state == IDLE || state == DELIVERING
                    || requiredState != 0 && state != requiredState
                    || requiredMode != 0 && resumeMode != requiredMode
                    || expectedSession != null && !isValidFor(expectedGeneration,
                    sessionGeneration, expectedSession)) {
                return null;
            }
            oldSession = session;
            oldRegistration = pendingRegistration;
            oldCallback = sessionCallback;
            pending = new ResumeTicket(expectedGeneration, oldSession, listener,
                    deviceAddress, oldRegistration, oldCallback,
                    deliverProgress && !callbackSent);
            if (deliverProgress) {
                callbackSent = true;
            }
            state = DELIVERING;
            pendingRegistration = null;
            sessionCallback = null;
            // Cancelling the timeout and zeroing resumeMode make any already queued
            // ResumeTimeoutTask fail its mode check and return without acting.
            if (timeoutFuture != null) {
                timeoutFuture.cancel(false);
                timeoutFuture = null;
            }
            resumeMode = 0;
        }
        // Detaching is done after the lock is released, so these calls into the connection are
        // made without holding lock.
        if (oldSession != null && oldRegistration != null) {
            ElveVoWifiCommands.registerCommandListener(oldSession, oldRegistration);
        }
        if (oldSession != null && oldCallback != null) {
            oldSession.removeSessionCallback(oldCallback);
        }
        return pending;
    }

    /**
     * A negative expectedGeneration releases unconditionally, while a stale non-negative one is
     * ignored. Incrementing generation invalidates every outstanding task, listener and ticket of
     * the ended attempt.
     */
    public void release(int expectedGeneration) {
        BleConnection oldSession;
        BkEventListener oldRegistration;
        FailureNotifier oldCallback;
        Future oldTimeout;
        boolean releaseOwner;
        synchronized (lock) {
            if (expectedGeneration >= 0 && generation != expectedGeneration) {
                return;
            }
            // The lease is returned only when an attempt was active, so a second release, even
            // with -1, does not return it again.
            releaseOwner = state != IDLE;
            oldSession = session;
            oldRegistration = pendingRegistration;
            oldCallback = sessionCallback;
            oldTimeout = timeoutFuture;
            generation++;
            state = IDLE;
            session = null;
            deviceAddress = null;
            listener = null;
            pendingRegistration = null;
            sessionCallback = null;
            timeoutFuture = null;
            resumeMode = 0;
        }
        if (oldTimeout != null) {
            oldTimeout.cancel(false);
        }
        if (oldSession != null && oldRegistration != null) {
            ElveVoWifiCommands.registerCommandListener(oldSession, oldRegistration);
        }
        if (oldSession != null && oldCallback != null) {
            oldSession.removeSessionCallback(oldCallback);
        }
        // The manager's lock is taken only after this controller's lock has been released, so this
        // method never holds the two locks together.
        if (releaseOwner) {
            ElveVoManager manager = (ElveVoManager) owner.target;
            synchronized (manager.lock) {
                manager.releaseLease();
            }
        }
    }

    /**
     * Hands the ticket to the manager's passive cleanup only while that attempt is still
     * delivering. Once release has bumped the generation or the listener has changed, nothing
     * happens. A false result from the manager is only logged.
     */
    public void finishCleanup(ResumeTicket pending, String reason) {
        if (isTerminalFor(pending)
                && !ElveVoManager.startPassiveCleanup((ElveVoManager) owner.target,
                pending.session, pending.listener,
                pending.deviceAddress, false, reason)) {
            logPassiveError("failure cleanup handoff ignored: normal OTA owns manager");
        }
    }

    /**
     * Compares by reference, so a different listener object never matches even if it is equal.
     */
    public boolean matchesPending(int expectedGeneration, BleConnection expectedSession,
                                  PassiveOtaListener expectedListener) {
        synchronized (lock) {
            return state == PENDING_PROGRESS
                    && isCurrent(expectedGeneration, expectedSession)
                    && listener == expectedListener;
        }
    }

    /**
     * Not synchronized itself; matchesPending and takeForCallback (through isValidFor) call it
     * while holding lock.
     */
    public boolean isCurrent(int expectedGeneration, BleConnection expectedSession) {
        return state != IDLE && generation == expectedGeneration
                && session == expectedSession;
    }

    /**
     * Also requires the connection to still be on sessionGeneration, so an event from before a
     * reconnect is rejected even when the controller's own fields are unchanged.
     */
    public boolean isValidFor(int expectedGeneration, int sessionGeneration,
                              BleConnection expectedSession) {
        return state != DELIVERING
                && isCurrent(expectedGeneration, expectedSession)
                && expectedSession.isCurrentGeneration(sessionGeneration);
    }

    /**
     * Lets holders of a ticket confirm, after takeForCallback has dropped the lock, that no
     * release or new accept has replaced their attempt.
     */
    public boolean isTerminalFor(ResumeTicket pending) {
        synchronized (lock) {
            return state == DELIVERING && generation == pending.generation
                    && listener == pending.listener;
        }
    }

    /**
     * Both log helpers read generation and state under lock, so the two values in one line are
     * consistent. Info goes to verbose level and errors to debug level.
     */
    public void logPassiveInfo(String message) {
        synchronized (lock) {
            CommonHelpers.logVerbose("BK OTA passive resume " + message + " [generation=" + generation
                    + ", state=" + app.reminder.StateNames.upgradeStateName(state) + "]");
        }
    }

    public void logPassiveError(String message) {
        synchronized (lock) {
            CommonHelpers.logDebug("BK OTA passive resume " + message + " [generation=" + generation
                    + ", state=" + app.reminder.StateNames.upgradeStateName(state) + "]");
        }
    }

    /**
     * Must run with lock held, as it does inside tryAccept. An earlier timeout is cancelled first
     * so at most one is armed. The task acts only if its generation and mode still match when it
     * fires.
     */
    public void scheduleTimeout(int expectedGeneration, int mode, long delayMs) {
        if (timeoutFuture != null) {
            timeoutFuture.cancel(false);
            timeoutFuture = null;
        }
        resumeMode = mode;
        timeoutFuture = scheduler.schedule(new ResumeTimeoutTask(this,
                expectedGeneration, mode), delayMs);
    }

    public boolean tryAccept(BleConnection bleSession, PassiveOtaListener passiveListener) {
        // Invalid sessions are rejected before any state changes, so a rejection leaves the
        // current attempt running.
        if (bleSession == null || bleSession.getSession() == null || !bleSession.isBkSession()) {
            logPassiveError("rejected: invalid listener or BK session");
            return false;
        }
        String normalized = bleSession.getDeviceAddress();
        // Blank addresses count as missing. Others are upper-cased with Locale.US so the result
        // does not depend on the default locale.
        normalized = normalized == null || normalized.trim().isEmpty()
                ? null : normalized.toUpperCase(Locale.US);
        if (normalized == null) {
            logPassiveError("rejected: BK device address unavailable");
            return false;
        }
        BleConnection oldSession;
        BkEventListener oldRegistration;
        FailureNotifier oldCallback;
        synchronized (lock) {
            // Accepting here would bump the generation under the ticket holder and make its
            // isTerminalFor check fail, so the accept is refused.
            if (state == DELIVERING) {
                logPassiveError("rejected: terminal callback in progress");
                return false;
            }
            oldSession = session;
            oldRegistration = pendingRegistration;
            oldCallback = sessionCallback;
            if (timeoutFuture != null) {
                timeoutFuture.cancel(false);
                timeoutFuture = null;
            }
            resumeMode = 0;
            // A new generation supersedes any attempt in progress. Its old attachments are
            // detached below and its timer cannot match.
            generation++;
            state = WAITING_FOR_SESSION;
            listener = passiveListener;
            deviceAddress = normalized;
            callbackSent = false;
            // A successful registration arms mode 1 for 5000 ms. A failed one arms mode 2 for
            // 90000 ms to wait for the BLE reconnect.
            boolean queried = registerSession(generation, bleSession);
            scheduleTimeout(generation, queried ? 1 : 2,
                    queried ? 5000L : 90000L);
        }
        if (oldSession != null && oldRegistration != null) {
            ElveVoWifiCommands.registerCommandListener(oldSession, oldRegistration);
        }
        if (oldSession != null && oldCallback != null) {
            oldSession.removeSessionCallback(oldCallback);
        }
        logPassiveInfo("accepted");
        return true;
    }
}
