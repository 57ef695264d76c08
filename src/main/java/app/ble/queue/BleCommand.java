/*
 * Holds one outgoing BLE message: its bytes, a type that decides which sender the dispatcher uses,
 * a priority, and an optional callback, gate and guard. Only type 0 commands are traced by the
 * dispatcher, which writes enqueue, failure and timeout events into the trace.
 */
package app.ble.queue;

import app.binding2.CommandTrace;
import app.binding2.OperationMarker;
import app.command.Command;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import gate.BleSendGate;

import java.util.function.BooleanSupplier;

public final class BleCommand {
    public final byte[] bytes;
    public CRPCommandCallback commandCallback;
    public BleSendGate sendGate;
    public BooleanSupplier sendGuard;
    public final CommandPriority priority;
    public final int type;
    public CommandTrace trace;

    // Raw byte messages are type 2, which the dispatcher sends through the OTA sender
    public BleCommand(byte[] bytes) {
        this(bytes, 2, CommandPriority.NORMAL);
    }

    /**
     * Types 0 and 1 go to CommandSender.writeMessage and type 2 to the OTA sender. The dispatcher
     * fails any other type with -2, unless the BK-device branch applies first.
     */
    public BleCommand(byte[] bytes, int type, CommandPriority priority) {
        this.bytes = bytes;
        this.type = type;
        this.priority = priority;
    }

    public BleCommand(byte[] bytes, CommandPriority priority, CRPCommandCallback commandCallback) {
        this.bytes = bytes;
        // Callback commands are always type 0, so they are both traced and sent through
        // CommandSender.
        this.type = 0;
        this.priority = priority;
        this.commandCallback = commandCallback;
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    public CRPCommandCallback getCommandCallback() {
        return this.commandCallback;
    }

    public OperationMarker getSendGate() {
        return this.sendGate;
    }

    public BooleanSupplier getSendGuard() {
        return this.sendGuard;
    }

    public CommandPriority getPriority() {
        return this.priority;
    }

    /**
     * The trace is created on first use. The method is synchronized so that concurrent first calls
     * share one instance.
     */
    public synchronized CommandTrace getTrace() {
        if (this.trace == null) {
            this.trace = new CommandTrace(this.bytes);
        }
        return this.trace;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Always null here, so on a BK device the dispatcher fails every send result other than 1 with
     * code 100.
     */
    public Command getRequest() {
        return null;
    }
}
