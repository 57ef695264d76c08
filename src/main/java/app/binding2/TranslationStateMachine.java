/*
 * Tracks whether the BK session's glasses are idle, translating, handing over to AI chat or
 * draining a stop, with every transition made under one lock. Each transition except the hand-over
 * in preemptForAi bumps generation, and the static completion methods act only while state and the
 * generation they were given still match, so late replies are dropped. Callers waiting on a stop
 * are queued as PendingCommand entries and are succeeded or failed outside the lock once the
 * outcome is known. AI preemption drains with drainPending true; a user stop drains with
 * drainPending false.
 */
package app.binding2;

import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.audio.DefaultSettings;
import app.audio.TranslationListener;
import app.avi.util.CommonHelpers;
import app.command.CommandId;
import app.command.DeviceSession;
import app.db.dao.ActionTask;
import app.translation2.CommandCallbackAdapter;
import app.simultaneous.FlaggedCommandCallback;

/**
 * Arbitrates between translation and AI chat on a BK session: an active translation
 * is stopped before AI chat takes over, and callers waiting on a stop are tracked
 * until the device confirms it.
 */
public final class TranslationStateMachine {
    /**
     * Read by getActive; reset clears it only while it still points at this machine.
     */
    public static volatile TranslationStateMachine instance;

    public final BleConnection host;
    public final Object lock;
    /**
     * Guarded by lock: each read and write happens inside synchronized (lock), or in
     * isDrainingConfirmed and partitionPending, whose callers hold it.
     */
    public TranslationState state;
    /**
     * Holds no duplicates and no entries without a callback (see addPending); it is emptied by
     * copying and clearing it under the lock, so waiter callbacks run without the lock.
     */
    public final ArrayList pendingCommands;
    public int generation;
    /**
     * Meaningful only in CONFLICT_DRAINING: true for a drain opened by AI preemption, false for
     * one opened by a user stop; every other transition sets it false.
     */
    public boolean drainPending;
    /**
     * The simultaneous interpretation's pause or stop callback, as the controller sets it; null
     * clears it.
     */
    public volatile CRPCommandCallback callback;

    public TranslationStateMachine(BleConnection host) {
        this.lock = new Object();
        this.state = TranslationState.NONE;
        this.pendingCommands = new ArrayList();
        this.host = host;
    }

    public final void setCallback(CRPCommandCallback callback) {
        this.callback = callback;
    }

    /**
     * The simultaneous interpretation switch: on starts translation on the glasses, off stops it;
     * the callback hears the glasses' answer.
     */
    public final void setFlaggedCallback(FlaggedCommandCallback callback) {
        if (callback.enabled) {
            startTranslation(callback);
        } else {
            stopTranslation(callback);
        }
    }

    public TranslationState getState() {
        Object obj = this.lock;
        synchronized (obj) {
            return this.state;
        }
    }

    public static TranslationStateMachine getActive() {
        TranslationStateMachine tsm = instance;
        if ((tsm != null) && tsm.host.isBkSession()) {
            return tsm;
        }
        return null;
    }

    /**
     * Returns true when the caller is handled: re-queued with its stopPending flag unchanged while
     * an AI-preemption drain is open, or succeeded when AI chat is active or the machine is idle
     * after its stop was confirmed. Otherwise it returns false and does nothing; succeed runs
     * after the lock is released.
     */
    public static boolean completeIfReady(TranslationStateMachine machine, PendingCommand pending) {
        boolean ready;
        synchronized (machine.lock) {
            TranslationState currentState = machine.state;
            // A stop is still in flight: wait for it instead of completing now
            if (currentState == TranslationState.CONFLICT_DRAINING && machine.drainPending) {
                machine.addPending(pending, pending.stopPending);
                return true;
            }
            ready = currentState == TranslationState.AI_CHAT
                    || (currentState == TranslationState.NONE && pending.stopConfirmed);
        }
        if (ready) {
            pending.succeed();
        }
        return ready;
    }

    public final void preemptForAiChat() {
        // Session and connection generation are captured before the lock, so the AiPreemptCallback
        // sent later carries the values from this moment.
        DeviceSession session = host.getSession();
        int currentGen = host.getCurrentGeneration();
        boolean activeTranslation = false;
        ActionTask registry;
        boolean noListeners;
        int newGeneration;
        synchronized (lock) {
            TranslationState currentState = state;
            registry = DefaultSettings.DEFAULT_SETTINGS;
            noListeners = registry.preemptionListeners.isEmpty();
            // From NONE or AI_CHAT the hand-over is immediate. From any translation or drain
            // state, including a user-stop drain, an AI-preemption drain opens. For example,
            // TRANSLATION at generation 3 becomes CONFLICT_DRAINING with drainPending true at
            // generation 4, and only preemptForAi or abortAiStart given 4 will then act.
            if (currentState != TranslationState.TRANSLATION
                    && currentState != TranslationState.TRANSLATION_STARTING
                    && currentState != TranslationState.CONFLICT_DRAINING) {
                state = TranslationState.AI_CHAT;
                drainPending = false;
                newGeneration = ++generation;
                host.getBkStreamAdapter().startSession(session, currentGen, 2);
            } else {
                activeTranslation = true;
                state = TranslationState.CONFLICT_DRAINING;
                drainPending = true;
                newGeneration = ++generation;
            }
        }

        if (activeTranslation) {
            host.getBkStreamAdapter().dispatchAction(7);
            host.getBkEventDispatcher().onTranslationState("AI_PREEMPT_TRANSLATION", false);
        }

        // Flush translation listeners
        if (activeTranslation || !noListeners) {
            // preemptionListeners is a CopyOnWriteArrayList, so this loop walks a snapshot and
            // onPreempted may add or remove listeners without disturbing it.
            for (TranslationListener listener : (CopyOnWriteArrayList<TranslationListener>) registry.preemptionListeners) {
                listener.onPreempted();
            }
        }

        // After local cleanup, if it was active, we must actually send the stop command to device
        if (activeTranslation) {
            // Sent outside the lock with the new machine generation, so only the drain opened
            // above can be completed by this stop.
            host.getCommandDispatcher().stopTranslation(new AiPreemptCallback(newGeneration, currentGen, session, this));
        }
    }

    public final void startTranslation(CRPCommandCallback callback) {
        AIManager aiManager = AIManager.getInstance();
        boolean aiInProgress = aiManager.isAIChatInProgress();
        int startGeneration;
        synchronized (lock) {
            // Starting is allowed only from idle with no AI chat, which is checked before the lock
            // is taken; a refusal reports code 9 through notifyFailure.
            if (state != TranslationState.NONE || aiInProgress) {
                notifyFailure(9, callback);
                return;
            }
            state = TranslationState.TRANSLATION_STARTING;
            drainPending = false;
            startGeneration = ++generation;
        }
        BkCommandSender commandDispatcher = host.getCommandDispatcher();
        CommandCallbackAdapter adapter = new CommandCallbackAdapter(this, startGeneration, callback, 1);
        commandDispatcher.sendCommand(CommandId.START_TRANSLATION, null, adapter, null);
    }

    public static void preemptForAi(int translationGen, int currentGen, DeviceSession session, TranslationStateMachine machine) {
        // Drops the call if the connection is no longer a BK session or its generation has changed
        // since preemptForAiChat captured currentGen.
        if (!machine.host.isBkSession() || !machine.host.isCurrentGeneration(currentGen)) {
            return;
        }

        ArrayList waitList;
        synchronized (machine.lock) {
            // A reset, abort or second preemption since the drain opened has moved state or
            // generation, which makes this a no-op.
            if (!machine.isDrainingConfirmed(translationGen)) {
                return;
            }
            machine.host.getBkStreamAdapter().startSession(session, currentGen, 2);
            machine.state = TranslationState.AI_CHAT;
            machine.drainPending = false;
            // Waiters are copied and cleared under the lock and succeeded after it is released;
            // generation is deliberately left unchanged by this hand-over.
            waitList = new ArrayList(machine.pendingCommands);
            machine.pendingCommands.clear();
        }

        machine.host.getBkEventDispatcher().onTranslationState("AI_PREEMPT_TRANSLATION_CONFIRMED", false);
        succeedPending(waitList);
    }

    public static boolean confirmStop(TranslationStateMachine machine, int generation, String reason) {
        boolean confirmed;
        synchronized (machine.lock) {
            // Matches only a user-stop drain at the generation stopTranslation gave its callback.
            // On success the machine goes idle and generation moves on, so a repeated confirmation
            // returns false; queued waiters are not touched here.
            confirmed = (machine.state == TranslationState.CONFLICT_DRAINING)
                    && !machine.drainPending
                    && machine.generation == generation;
            if (confirmed) {
                machine.state = TranslationState.NONE;
                machine.drainPending = false;
                machine.generation++;
            }
        }
        if (confirmed) {
            machine.host.getBkEventDispatcher().onTranslationState(reason, false);
        }
        return confirmed;
    }

    public static void succeedPending(ArrayList pendingList) {
        for (Object cmd : pendingList) {
            ((PendingCommand) cmd).succeed();
        }
    }

    public final boolean registerListener(TranslationListener listener) {
        if (listener == null) {
            return false;
        }

        AIManager aiManager = AIManager.getInstance();
        boolean aiInProgress = aiManager.isAIChatInProgress();
        synchronized (lock) {
            ActionTask registry = DefaultSettings.DEFAULT_SETTINGS;
            // A listener may join when idle, or during translation only while none is registered,
            // and never during AI chat. addIfAbsent ignores a duplicate, but the method still
            // returns true for it.
            boolean canRegister = (state == TranslationState.NONE)
                    || ((state == TranslationState.TRANSLATION) && registry.preemptionListeners.isEmpty());
            if (canRegister && !aiInProgress) {
                registry.preemptionListeners.addIfAbsent(listener);
                return true;
            }
        }
        return false;
    }

    public final void stopTranslation(CRPCommandCallback callback) {
        PendingCommand pending = new PendingCommand(this, callback);
        int currentGen;
        boolean aiChatActive;
        boolean stopAlreadyPending;
        boolean shouldSendStop;
        synchronized (lock) {
            int currentGenLocal = generation;
            aiChatActive = (state == TranslationState.AI_CHAT);
            // An AI-preemption drain is already stopping translation, so this caller joins its
            // waiters, to be completed by preemptForAi or abortAiStart, and no second stop is
            // sent.
            stopAlreadyPending = (state == TranslationState.CONFLICT_DRAINING) && drainPending;
            boolean translationActive = (state == TranslationState.TRANSLATION)
                    || (state == TranslationState.TRANSLATION_STARTING)
                    || ((state == TranslationState.CONFLICT_DRAINING) && !drainPending);
            currentGen = currentGenLocal;
            shouldSendStop = translationActive;
            if (translationActive) {
                state = TranslationState.CONFLICT_DRAINING;
                drainPending = false;
                // Example: TRANSLATION at generation 7 becomes CONFLICT_DRAINING at 8, the waiter
                // is queued with stopPending true, and StopTranslationCallback receives 8, which
                // confirmStop(this, 8, ...) accepts.
                currentGen++;
                generation = currentGen;
                addPending(pending, true);
            }

            if (stopAlreadyPending && callback != null) {
                addPending(pending, false);
            }
        }

        if (stopAlreadyPending) return;

        // During AI chat there is no translation to stop, so the caller succeeds at once and no
        // command is sent.
        if (aiChatActive) {
            pending.succeed();
            return;
        }

        // From NONE the stop command is still sent, but action 6 is skipped, the waiter is not
        // queued, and the callback receives shouldSendStop false.
        if (shouldSendStop) {
            host.getBkStreamAdapter().dispatchAction(6);
        }
        host.getBkEventDispatcher().onTranslationState("STOP_TRANSLATION_LOCAL", false);
        host.getCommandDispatcher().stopTranslation(
                new StopTranslationCallback(this, shouldSendStop, pending, currentGen)
        );
    }

    /**
     * Uses the same test as confirmStop, taken under the lock, to check whether a user-stop drain
     * at generation v is still current.
     */
    public final boolean isDraining(final int v) {
        Object obj2 = this.lock;
        synchronized (obj2) {
            return this.state == TranslationState.CONFLICT_DRAINING && !this.drainPending && this.generation == v;
        }
    }

    public final boolean isDrainingConfirmed(final int i) {
        // Reads state without locking, so the caller must hold lock, as preemptForAi and
        // abortAiStart do; it is true only for the AI-preemption drain at generation i.
        return this.state == TranslationState.CONFLICT_DRAINING && this.drainPending && this.generation == i;
    }

    public final void reset() {
        TranslationState prev;
        ArrayList waitList;
        synchronized (lock) {
            prev = state;
            // Any state goes idle and generation moves on, so every outstanding generation check
            // fails afterwards.
            state = TranslationState.NONE;
            drainPending = false;
            generation++;
            waitList = new ArrayList(pendingCommands);
            pendingCommands.clear();
        }
        // Action 2 is chosen only when AI chat was active; every other previous state, including
        // NONE, gets 6.
        host.getBkStreamAdapter().dispatchAction(prev == TranslationState.AI_CHAT ? 2 : 6);
        // Every waiter fails with code 9, whatever its flags.
        failPending(9, waitList);
        if (instance == this) {
            instance = null;
        }
    }

    public final void partitionPending(ArrayList confirmed, ArrayList failed) {
        for (Object obj : pendingCommands) {
            PendingCommand pending = (PendingCommand) obj;
            // Caller must hold lock. Entries still awaiting a stop (stopPending without
            // stopConfirmed) stay queued, and removeAll matches by equals, like the contains check
            // in addPending.
            if (pending.stopConfirmed) {
                confirmed.add(pending);
            } else if (!pending.stopPending) {
                failed.add(pending);
            }
        }
        pendingCommands.removeAll(confirmed);
        pendingCommands.removeAll(failed);
    }

    public static void failPending(int errorCode, ArrayList list) {
        for (Object obj : list) {
            ((PendingCommand) obj).failWith(errorCode);
        }
    }

    public final void notifyFailure(final int i, final CRPCommandCallback callback) {
        if (callback == null) {
            return;
        }
        // The failure is delivered through the host's invoker, which is given the label "bk
        // translation failure", rather than by calling the callback directly.
        CallbackRunner invoker = host.getSafeCallbackInvoker();
        FailureNotifier notifier = new FailureNotifier(callback, i, 0);
        invoker.runSafely(notifier, "bk translation failure");
    }

    public final void addPending(PendingCommand pending, boolean forStop) {
        // Caller must hold lock. This method only raises stopPending, never clears it, and
        // re-adding a queued entry updates its flag without duplicating it.
        if (pending.callback == null) return;
        boolean combined = (forStop || pending.stopPending);
        pending.stopPending = (combined ? 1 : 0) != 0;
        if (!pendingCommands.contains(pending)) {
            pendingCommands.add(pending);
        }
    }

    public static void abortAiStart(final TranslationStateMachine machine, final int translationGen, final int currentGen, final int errorCode) {
        final ArrayList confirmed = new ArrayList();
        final ArrayList failed = new ArrayList();
        // Uses the same session and generation guards as preemptForAi, but on a match the drain is
        // abandoned: the machine goes idle instead of entering AI chat, and generation moves on.
        if (!machine.host.isBkSession() || !machine.host.isCurrentGeneration(currentGen)) {
            return;
        }
        synchronized (machine.lock) {
            if (!machine.isDrainingConfirmed(translationGen)) {
                return;
            }
            machine.state = TranslationState.NONE;
            machine.drainPending = false;
            ++machine.generation;
            machine.partitionPending(confirmed, failed);
        }
        // After the lock, the host translation path is reset with code 3, waiters whose stop was
        // confirmed succeed, and those with no stop outstanding fail with errorCode.
        CommonHelpers.logError(("bk AI start aborted: translation stop not confirmed, code=" + errorCode));
        machine.host.resetTranslation(3);
        succeedPending(confirmed);
        failPending(errorCode, failed);
    }
}
