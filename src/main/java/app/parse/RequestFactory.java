/*
 * Builds outgoing requests for two kinds of command, each with its payload encoded up front and
 * the caller's callback attached. Binding control goes out on opcode 1024 as a serialized
 * BindingCtrl message with binding version 2, and media control goes out on opcode 55 as JSON
 * bytes.
 */
package app.parse;

import app.command.Command;
import app.command.CommandId;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protocol.bk.payload.BkJsonPayloads;
import com.dravelio.glasses.conn.protocol.bk.payload.BkMediaControlPayload;
import com.dravelio.glasses.conn.protos.BindingCtrl;

public abstract class RequestFactory {
    public static Command buildBindingCtrl(CommandId commandId, BindingCtrl.CtrlType ctrlType, Integer pairingCode, CRPCommandCallback callback) {
        BindingCtrl.Builder builder = BindingCtrl.newBuilder().setType(ctrlType).setBindingVersion(2);
        // A null pairingCode leaves that field unset in the message.
        if (pairingCode != null) {
            builder.setPairingCode(pairingCode);
        }
        return Command.create(commandId, 1024, builder.build().toByteArray(), null, callback);
    }

    public static Command buildMediaControl(CommandId commandId, String playbackControl, boolean controlResult, CRPCommandCallback callback) {
        return Command.create(commandId, 55, BkJsonPayloads.toJsonBytes(new BkMediaControlPayload(playbackControl, controlResult)), null, callback);
    }
}
