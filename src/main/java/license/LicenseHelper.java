/*
 * Queues a BLE command that queries the device's license, but only when the credentials are
 * present, marked valid and yield an auth header.
 */
package license;

import auth.AuthRequest;
import auth.SharedHolder;

import app.ble.queue.BleCommand;
import app.ble.queue.CommandDispatcher;
import app.ble.queue.CommandPriority;
import app.callback.SendGateTask;

import packet.PacketBuilder;

import fallback.LutFallbackTask;

import app.avi.util.CommonHelpers;

public final class LicenseHelper {

    public static void queryLicense(AuthRequest authRequest) {
        // If any of the three checks fails, one message is logged and nothing is sent.
        if (authRequest == null || !authRequest.valid.get() || SharedHolder.instance.getAuthHeader(authRequest) == null) {
            CommonHelpers.logErrorTagged("LicenseHelper", "queryLicense: token is empty");
            return;
        }
        BleCommand command = new BleCommand(PacketBuilder.build(2, 31, null), 0, CommandPriority.NORMAL);
        // The guard and the gate both receive the same credentials, and both are set before the
        // command is queued.
        command.sendGuard = new LutFallbackTask(authRequest, 1);
        command.sendGate = new SendGateTask(authRequest, 26);
        CommandDispatcher.getInstance().enqueue(command);
    }

    public static LicenseHelper getInstance() {
        return LicenseHelperHolder.instance;
    }
}
