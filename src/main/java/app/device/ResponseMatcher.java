/*
 * Decides whether an incoming packet answers a pending command. The packet must be a RESPONSE
 * tagged BK_OPCODE whose opcode equals the command's non-negative opcode. Successful replies (raw
 * status 0) on opcodes 1024 and 1023 also get payload checks.
 */
package app.device;

import app.command.Command;
import app.command.CommandId;
import app.command.Packet;
import app.command.PacketType;

import com.dravelio.glasses.conn.protocol.bk.payload.BkBindingV2Payload;
import com.dravelio.glasses.conn.protos.BindingCtrl;

public final class ResponseMatcher implements app.command.ResponseMatcher {
    @Override
    public final boolean matches(Packet response, Command command) {
        // response must be non-null whenever command is, because its type is read without a check.
        boolean matched = command != null
                && response.getType() == PacketType.RESPONSE
                && response.getCommandId() == CommandId.BK_OPCODE
                && command.getOpcode() >= 0
                && command.getOpcode() == response.getOpcode();

        if (matched) {
            if (command.getOpcode() == 1024 && response.getRawStatus() == 0) {
                // On 1024, the binding-support query accepts only a one-byte payload. Other
                // commands reject a confirm-v2 payload unless they are the pairing-code check.
                if (command.getCommandId() == CommandId.QUERY_BINDING_SUPPORT) {
                    return response.getPayload() != null && response.getPayload().length == 1;
                }
                if (command.getCommandId() != CommandId.CHECK_BINDING_PAIRING_CODE && BkBindingV2Payload.isConfirmV2(response.getPayload())) {
                    return false;
                }
            }
            if (command.getOpcode() == 1023 && response.getRawStatus() == 0) {
                BindingCtrl.CtrlType ctrlType = command.getRequestParameter(BindingCtrl.CtrlType.class);
                byte[] payload = response.getPayload();
                // Request/Cancel replies carrying the single byte 1 do not match
                if ((ctrlType == BindingCtrl.CtrlType.Request || ctrlType == BindingCtrl.CtrlType.Cancel)
                        && payload != null && payload.length != 0) {
                    return !(payload.length == 1 && (payload[0] & 255) == 1);
                }
                // Every other successful 1023 reply matches. For Request, {1} is rejected, while
                // {0} or an empty payload is accepted.
                return true;
            }
        }
        return matched;
    }
}
