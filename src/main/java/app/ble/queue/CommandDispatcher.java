/*
 * Serializes BLE commands so that only one is in flight at a time. enqueue adds a command to a
 * locked list and calls handleNext. handleNext peeks at the head and hands it to CommandSender for
 * types 0 and 1, or to the OTA transfer state for type 2. A command its sender accepts becomes
 * current, leaves the list and arms a 5000 ms timeout; a busy sender leaves it at the head and
 * schedules one retry 50 ms later. reset clears current and moves on to the next command, while
 * onTimeout fails the current command and every queued one and restores the OTA transfer state.
 */
package app.ble.queue;

import android.os.Handler;
import android.os.Looper;

import app.avi.util.CommonHelpers;
import app.binding2.GattWriteArbiter;
import app.binding2.RuntimeMode;
import app.bridge3.CallbackHub;
import app.command.DeviceManager;
import app.command.Packet;
import app.glasses.command.CommandResponseState;
import app.glasses.command.CommandSender;
import app.mainhandler.MainThread;
import app.ota.OtaConfig;

import markdown.block.TransferState;

import java.util.Iterator;
import java.util.LinkedList;

public final class CommandDispatcher {
    /**
     * Command that a sender accepted and that is awaiting completion; null when nothing is in
     * flight.
     */
    public BleCommand current;
    /**
     * Pending commands in send order. The LinkedList in its target is read and cleared only inside
     * a lock on this hub.
     */
    public final CallbackHub queue = new CallbackHub(12);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final QueueRunnable timeoutTask = new QueueRunnable(this, 0);
    /**
     * False from a successful send until reset or drainQueue runs; while it is false, handleNext
     * sends nothing and only checks the timeout.
     */
    public boolean messageHandleComplete = true;
    public long sendStartTime = 0;
    /**
     * Keeps busy-sender retries to one pending post; drainQueue clears it.
     */
    public boolean retryScheduled;
    /**
     * When true, enqueue rejects every command whose type is not 2.
     */
    public boolean otaSessionActive;

    /**
     * Cancels the timeout, empties the pending list and clears the in-flight state and the
     * response callback. It returns every unfinished command without failing them, leaving that to
     * the caller.
     */
    public final LinkedList drainQueue() {
        this.handler.removeCallbacks(this.timeoutTask);
        BleCommand bleCommand = this.current;
        CommandSender.getInstance().removeFromArbiter(bleCommand);
        LinkedList linkedList;
        synchronized (this.queue) {
            linkedList = new LinkedList<>((LinkedList) this.queue.target);
            ((LinkedList) this.queue.target).clear();
        }
        this.current = null;
        this.retryScheduled = false;
        CommandResponseState instance = CommandResponseState.getInstance();
        synchronized (instance) {
            instance.callback = null;
        }
        setMessageHandleComplete(true);
        // The in-flight command goes first, ahead of the copied pending commands.
        if (bleCommand != null) {
            linkedList.add(0, bleCommand);
        }
        return linkedList;
    }

    /**
     * A null command or one without a callback is skipped. The codes used here are -1 for a
     * timeout, -2 for a dropped command and 100 for a command rejected at send.
     */
    public static void failCommand(BleCommand bleCommand, int errorCode) {
        if (bleCommand != null && bleCommand.getType() == 0) {
            bleCommand.getTrace().log("command_result", "FAILED, errorCode=" + errorCode);
        }
        if (bleCommand != null && bleCommand.getCommandCallback() != null) {
            bleCommand.getCommandCallback().onFailure(errorCode);
        }
    }

    public static void failAll(LinkedList linkedList) {
        Iterator it = linkedList.iterator();
        while (it.hasNext()) {
            failCommand((BleCommand) it.next(), -2);
        }
    }

    public final synchronized void handleNext() {
        boolean empty;
        synchronized (this.queue) {
            empty = ((LinkedList) this.queue.target).isEmpty();
        }
        if (empty) {
            CommonHelpers.logInfo("message queue is null");
            return;
        }
        CommonHelpers.logInfo("isMessageHandleComplete: " + this.messageHandleComplete);
        // A command is still in flight: once 5000 ms or more have passed since its send, it is
        // failed through onTimeout; otherwise the head waits.
        if (!this.messageHandleComplete) {
            if (isTimedOut()) {
                onTimeout();
                return;
            }
            return;
        }
        BleCommand command = null;
        synchronized (this.queue) {
            if (!((LinkedList) this.queue.target).isEmpty()) {
                command = (BleCommand) ((LinkedList) this.queue.target).getFirst();
            }
        }
        // The list can empty between the two locked reads; the recursive call then returns at the
        // empty check.
        if (command == null) {
            CommonHelpers.logInfo("ble message is null");
            handleNext();
            return;
        }
        // 1: handed to the sender, 2: sender busy, anything else: the message is dropped
        int result = 3;
        // Types outside 0, 1 and 2 keep result 3 and are dropped with -2 below.
        switch (command.getType()) {
            case 1:
            case 0:
                result = CommandSender.getInstance().writeMessage(command);
                break;
            case 2:
                TransferState otaSender = OtaConfig.defaultConfig;
                byte[] bytes = command.getBytes();
                CommonHelpers.logInfo("sendBleMessage: " + otaSender.ready);
                // The OTA sender takes one packet at a time: ready is cleared on handoff and
                // onTimeout sets it back, so a second type 2 command meanwhile reports busy.
                if (otaSender.ready) {
                    result = 1;
                    otaSender.bytes = bytes;
                    otaSender.ready = false;
                    otaSender.send();
                    break;
                } else {
                    result = 2;
                    break;
                }
        }
        if (result == 1) {
            this.queue.removeMessage(command);
            this.current = command;
            setMessageHandleComplete(false);
            this.sendStartTime = System.currentTimeMillis();
            // Removing the old callback before posting keeps a single pending timeout.
            this.handler.removeCallbacks(this.timeoutTask);
            this.handler.postDelayed(this.timeoutTask, 5000);
        } else if (result == 4 || (DeviceManager.getInstance().isBkDevice() && command.getRequest() == null)) {
            this.queue.removeMessage(command);
            failCommand(command, 100);
            MainThread.postDelayed(new QueueRunnable(this, 1), 0L);
        } else if (result == 2) {
            CommonHelpers.logInfo("handleNextMessage: sender busy, keep message in queue");
            // One retry post at a time, however many busy results arrive before it runs.
            if (!this.retryScheduled) {
                this.retryScheduled = true;
                MainThread.postDelayed(new QueueRunnable(this, 1), 50L);
            }
        } else {
            this.queue.removeMessage(command);
            failCommand(command, -2);
            MainThread.postDelayed(new QueueRunnable(this, 1), 0L);
        }
    }

    public final boolean isTimedOut() {
        long currentTimeMillis = System.currentTimeMillis() - this.sendStartTime;
        CommonHelpers.logInfo("period: " + currentTimeMillis);
        // The bound is inclusive: sent at 1000 ms and checked at 6000 ms gives 5000, which counts
        // as timed out.
        return currentTimeMillis >= 5000;
    }

    public static CommandDispatcher getInstance() {
        return CommandDispatcherHolder.instance;
    }

    public final void setMessageHandleComplete(boolean complete) {
        CommonHelpers.logInfo("setMessageHandleComplete: " + complete);
        this.messageHandleComplete = complete;
    }

    public final void enqueue(BleCommand bleCommand) {
        synchronized (this) {
            if (bleCommand.getType() == 0) {
                bleCommand.getTrace().markStarted(DeviceManager.getInstance().getSession(), "LEGACY");
                bleCommand.getTrace().log("command_enqueue", "SUBMITTED");
            }
            // Type 2 commands pass even during an OTA session; any other type is failed with -2
            // outside the lock.
            if (!this.otaSessionActive || bleCommand.getType() == 2) {
                this.queue.insertMessage(bleCommand);
                // handleNext locks this object too; Java monitors are reentrant, so the call runs
                // while the lock is still held.
                handleNext();
                return;
            }
        }
        CommonHelpers.logDebug("drop non OTA message during JieLi OTA session");
        failCommand(bleCommand, -2);
    }

    /**
     * Only records the matching packet on the trace of the type 0 command; it neither finishes the
     * command nor advances the queue.
     */
    public final synchronized void matchResponse(Packet packet) {
        BleCommand bleCommand = this.current;
        if (bleCommand != null && bleCommand.getType() == 0) {
            byte[] bytes = this.current.getBytes();
            boolean serializedCurrent = packet.getModel() == 255 && packet.getFeature() == 0;
            // Header bytes are masked to unsigned, so a stored byte of -127 compares as 129
            // against the packet model.
            boolean headerMatched = bytes != null && bytes.length >= 6 && (bytes[4] & 255) == packet.getModel() && (bytes[5] & 255) == packet.getFeature();
            if (serializedCurrent || headerMatched) {
                this.current.getTrace().logResponseDetails(packet, serializedCurrent ? "SERIALIZED_CURRENT" : "HEADER_MATCHED");
            }
        }
    }

    public final void onTimeout() {
        BleCommand bleCommand = this.current;
        if (bleCommand != null && bleCommand.getType() == 0) {
            this.current.getTrace().log("command_timeout", "TIMEOUT, errorCode=-1");
        }
        // failCommand ignores a null current.
        failCommand(this.current, -1);
        CommandSender commandSender = CommandSender.getInstance();
        BleCommand timedOut = this.current;
        GattWriteArbiter arbiter = commandSender.arbiter;
        if (arbiter != null && timedOut != null) {
            arbiter.releaseOwner(RuntimeMode.LEGACY, timedOut);
        }
        CommandSender.getInstance().reset();
        TransferState defaultConfig = OtaConfig.defaultConfig;
        CommandDispatcher commandDispatcher = getInstance();
        LinkedList drainQueue;
        // drainQueue returns the timed-out command at the front; removing it keeps it from being
        // failed a second time with -2.
        synchronized (commandDispatcher) {
            drainQueue = commandDispatcher.drainQueue();
            if (timedOut != null) {
                drainQueue.remove(timedOut);
            }
        }
        failAll(drainQueue);
        // Rewinds the OTA transfer and marks it ready, so the next type 2 command can send.
        defaultConfig.index = 0;
        defaultConfig.ready = true;
        // reset then calls handleNext, which sends anything enqueued since the drain.
        reset();
    }

    /**
     * Ends the in-flight command without failing it, then tries the next queued one.
     */
    public final synchronized void reset() {
        this.handler.removeCallbacks(this.timeoutTask);
        CommandSender.getInstance().removeFromArbiter(this.current);
        this.current = null;
        setMessageHandleComplete(true);
        handleNext();
    }
}
