/*
 * Broadcast receiver that logs each intent's action. Only while a BLE session is connected does it
 * ask the device to sync its time, through the module's command dispatcher.
 */
package app.timechange;



import app.binding.BleSessionHolder;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.command.CommandId;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class TimeChangeReceiver extends BroadcastReceiver {

    public static final TimeChangeReceiver INSTANCE = new TimeChangeReceiver();

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        app.format.LogFormatter.log("TimeChangeReceiver onReceive: ", intent.getAction());
        // The module is read before the connection check but is used only when a session is
        // connected.
        AiModule module = BtConnectionRegistry.module;
        // Only push the new time while a device session is active
        if (BleSessionHolder.INSTANCE.isConnected()) {
            module.runtime.getCommandDispatcher().sendCommand(CommandId.SYNC_TIME, null, null, null);
        }
    }
}
