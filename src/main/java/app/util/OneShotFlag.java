package app.util;

import app.parse.PayloadException;
import app.parse.PayloadParser;
import com.dravelio.glasses.conn.protocol.bk.payload.BkBindingV2Payload;

/**
 * The payload parser of one binding V2 step (opcode 1024): the reply is a BindingCtrl message.
 * silent marks the negotiation step, whose reply the binding flow reads itself.
 */
public final class OneShotFlag implements PayloadParser {
    public final boolean silent;

    public OneShotFlag(boolean silent) {
        this.silent = silent;
    }

    @Override
    public Object parse(byte[] data) throws PayloadException {
        return BkBindingV2Payload.parse(data);
    }
}
