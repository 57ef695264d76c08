/*
 * Turns queued BLE commands into GATT writes, one at a time. The static enqueue helpers wrap bytes
 * in a BleCommand for CommandDispatcher. writeMessage later takes one command, encodes it through
 * the device session codec or uses its raw bytes, and picks the write characteristic. It then
 * records response state in CommandResponseState and submits the write through the
 * GattWriteArbiter. The ready flag gates sending: writeMessage clears it once a write is submitted
 * and reset sets it again, so other commands get the retry code until then.
 */
package app.glasses.command;

import packet.PacketBuilder;

import app.avi.util.CommonHelpers;
import app.ble.BleDeviceManager;
import app.ble.DeviceServices;
import app.ble.queue.BleCommand;
import app.ble.queue.CommandDispatcher;
import app.ble.queue.CommandPriority;
import app.binding2.BleWriteRequest;
import app.binding2.GattWriteArbiter;
import app.binding2.RuntimeMode;
import app.command.Command;
import app.command.DeviceManager;
import app.command.DeviceSession;
import app.db.dao.ActionTask;
import app.util4.ImageBackupUtils;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

public final class CommandSender extends GattNotifyHelper {

    /**
     * Type of the command being written; on the raw path, type 1 selects the ASR auth
     * characteristic.
     */
    public int type;
    /**
     * True when no write is outstanding; it starts true through SenderHolder.
     */
    public boolean ready;
    public Command request;
    public GattWriteArbiter arbiter;
    /**
     * Bytes of the current write; for raw type-0 commands, bytes 4 and 5 are read as model and
     * feature.
     */
    public byte[] bytes;

    public static void sendHighPriority(byte[] bytes) {
        enqueue(bytes, 0, CommandPriority.HIGH);
    }

    public static void sendNormal(byte[] bytes) {
        enqueue(bytes, 0, CommandPriority.NORMAL);
    }

    /**
     * Null or empty payloads are dropped silently, so no BleCommand is queued.
     */
    public static void enqueue(byte[] bytes, int type, CommandPriority priority) {
        if (ImageBackupUtils.isNullOrEmpty(bytes)) {
            return;
        }
        BleCommand bleCommand = new BleCommand(bytes, type, priority);
        CommandDispatcher.getInstance().enqueue(bleCommand);
    }

    public static void enqueueWithCallback(byte[] bytes, CommandPriority priority, CRPCommandCallback commandCallback) {
        // Dropping an empty payload here also means the given callback is never called.
        if (ImageBackupUtils.isNullOrEmpty(bytes)) {
            return;
        }
        BleCommand bleCommand = new BleCommand(bytes, priority, commandCallback);
        CommandDispatcher.getInstance().enqueue(bleCommand);
    }

    public static CommandSender getInstance() {
        return SenderHolder.INSTANCE;
    }

    /**
     * Synchronized so the ready flag and request are cleared together; writeMessage calls it on
     * each failure after the characteristic lookup.
     */
    public final synchronized void reset() {
        this.ready = true;
        this.request = null;
    }

    /**
     * Gives back the legacy response ownership that writeMessage may have taken with
     * tryAcquireResponseOwner; does nothing without an arbiter or a command.
     */
    public final void removeFromArbiter(BleCommand command) {
        GattWriteArbiter arbiter = this.arbiter;
        if (arbiter == null || command == null) return;
        arbiter.releaseOwner(RuntimeMode.LEGACY, command);
    }

    // Returns 1 when the write was submitted, 2 when it should be retried later,
    // 3 on failure and 4 when a legacy message cannot be sent to a BK device.
    public final int writeMessage(BleCommand bleCommand) {
        // A send guard that returns false fails the command before any state changes.
        if (bleCommand.getSendGuard() != null && !bleCommand.getSendGuard().getAsBoolean()) {
            return 3;
        }
        CommonHelpers.logVerbose("writeCompleted: " + this.ready);
        // Another write is still outstanding, so the caller is told to retry.
        if (!this.ready) {
            return 2;
        }
        this.type = bleCommand.getType();
        this.request = bleCommand.getRequest();
        Command request = bleCommand.getRequest();
        // Typed requests need a session codec; with no session the bytes stay null and the command
        // fails below.
        if (request != null) {
            DeviceSession session = DeviceManager.getInstance().getSession();
            this.bytes = session != null ? session.getCodec().encode(request) : null;
        } else if (!DeviceManager.getInstance().isBkDevice() || bleCommand.getRequest() != null) {
            this.bytes = bleCommand.getBytes();
        } else {
            CommonHelpers.logError("legacy ble message is not supported for BK device");
            this.bytes = null;
        }
        if (ImageBackupUtils.isNullOrEmpty(this.bytes)) {
            CommonHelpers.logError("sendMessage: write bytes is empty");
            this.request = null;
            // For example, raw bytes on a BK device give 4, while a request that encodes to
            // nothing gives 3.
            return (DeviceManager.getInstance().isBkDevice() && bleCommand.getRequest() == null) ? 4 : 3;
        }
        DeviceServices bleDeviceServices = BleDeviceManager.getInstance().getBleDeviceServices();
        BluetoothGattCharacteristic cmdWriteCharacteristic;
        if (bleDeviceServices != null) {
            // Raw commands use the ASR auth characteristic for type 1 and the command
            // characteristic otherwise; typed requests ask the session profile for their
            // characteristic.
            if (this.request == null) {
                cmdWriteCharacteristic = this.type == 1 ? bleDeviceServices.getAsrAuthCharacteristic() : bleDeviceServices.getCmdWriteCharacteristic();
            } else {
                DeviceSession session = DeviceManager.getInstance().getSession();
                cmdWriteCharacteristic = session != null ? session.getProfile().getWriteCharacteristic(this.request) : null;
            }
        } else {
            cmdWriteCharacteristic = null;
        }
        if (cmdWriteCharacteristic == null || this.arbiter == null) {
            CommonHelpers.logError("sendMessage: write characteristic or arbiter is null");
            CommandResponseState responseState = CommandResponseState.getInstance();
            // Any callback still stored is dropped, and reset marks the sender ready for the next
            // command.
            synchronized (responseState) {
                responseState.callback = null;
            }
            reset();
            return 3;
        }
        // On non-BK devices a type-0 write must own the legacy response slot. If another command
        // holds it, this write is retried later and ready is left unchanged.
        if (this.type == 0 && !DeviceManager.getInstance().isBkDevice()
                && !this.arbiter.tryAcquireResponseOwner(RuntimeMode.LEGACY, bleCommand)) {
            this.request = null;
            this.bytes = null;
            return 2;
        }
        // From here the sender counts as busy until reset runs.
        this.ready = false;
        CommonHelpers.logInfo("message type: " + this.type);
        CommonHelpers.logInfo("write message: " + ImageBackupUtils.bytesToHex(this.bytes));
        CommandResponseState responseState = CommandResponseState.getInstance();
        synchronized (responseState) {
            responseState.type = this.type;
        }
        // Raw type-0 commands carry model at byte 4 and feature at byte 5, which assumes at least
        // 6 bytes; parseResponse reads these values back to choose its notifications.
        if (this.type == 0 && this.request == null) {
            byte model = this.bytes[4];
            byte feature = this.bytes[5];
            CRPCommandCallback commandCallback = bleCommand.getCommandCallback();
            synchronized (responseState) {
                CommonHelpers.logVerbose("writeCmd model = " + model + ", feature = " + feature
                        + ", callback = " + (commandCallback != null));
                responseState.model = model;
                responseState.feature = feature;
                responseState.callback = commandCallback;
            }
        }
        // The characteristic's own write type and PacketBuilder's packet size go with the request;
        // the guard, the gate and, for type 0, the trace are copied from the command.
        BleWriteRequest bleWriteRequest = new BleWriteRequest(cmdWriteCharacteristic, this.bytes, cmdWriteCharacteristic.getWriteType(), PacketBuilder.getPacketSize());
        bleWriteRequest.condition = bleCommand.getSendGuard();
        bleWriteRequest.marker = bleCommand.getSendGate();
        if (bleCommand.getType() == 0) {
            bleWriteRequest.trace = bleCommand.getTrace();
        }
        // Arbiter code 1 means the write was submitted; it is passed through and ready stays
        // false.
        int code = this.arbiter.submitWrite(bleWriteRequest, new ActionTask(15, this, bleCommand, false)).code;
        if (code == 1) {
            return 1;
        }
        // On any other result, the ownership, stored callback and busy state are undone; arbiter
        // code 2 stays a retry and every other code becomes failure 3.
        removeFromArbiter(bleCommand);
        synchronized (responseState) {
            responseState.callback = null;
        }
        reset();
        return code == 2 ? 2 : 3;
    }
}
