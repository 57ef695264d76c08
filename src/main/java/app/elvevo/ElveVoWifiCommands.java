/*
 * Subscribes a BLE connection's command queue to a fixed group of Wi-Fi and OTA command ids. It
 * does this by posting one dispatch task that carries the ids as an EnumSet. A null connection
 * makes both methods return without doing anything.
 */
package app.elvevo;

import app.binding2.BleConnection;
import app.binding2.CallbackDispatchTask;
import app.binding2.CommandListener;
import app.binding2.CommandRuntime;
import app.command.CommandId;

import java.util.EnumSet;

public final class ElveVoWifiCommands {
    /**
     * Collects SSID setup, Wi-Fi on/off, the Wi-Fi FTP config query and OTA start into a set. It
     * then hands the set to the connection's request queue, so the subscription runs there and not
     * on the calling thread.
     */
    public static void subscribeWifiCommands(BleConnection connection) {
        if (connection == null) {
            return;
        }
        CommandId[] commandIds = {
                CommandId.SET_WIFI_SSID,
                CommandId.ENABLE_WIFI,
                CommandId.DISABLE_WIFI,
                CommandId.QUERY_WIFI_FTP_CONFIG,
                CommandId.START_OTA};
        // The runtime is both the queue the task is posted to and one of the task's arguments.
        CommandRuntime runtime = connection.getRequestQueue();
        // EnumSet removes duplicates and keeps declaration order, so listing an id twice would
        // still subscribe it only once.
        EnumSet<CommandId> commandSet = EnumSet.noneOf(CommandId.class);
        for (int i = 0; i < commandIds.length; i++) {
            CommandId commandId = commandIds[i];
            if (commandId != null) {
                commandSet.add(commandId);
            }
        }
        if (!commandSet.isEmpty()) {
            runtime.post(new CallbackDispatchTask(15, runtime, commandSet, false));
        }
    }

    /**
     * Acts only on the opcode 59 listeners held by the connection's BK event dispatcher.
     */
    public static void registerCommandListener(BleConnection connection, CommandListener listener) {
        if (connection != null) {
            connection.getBkEventDispatcher().removeOpcodeListener(59, listener);
        }
    }
}
