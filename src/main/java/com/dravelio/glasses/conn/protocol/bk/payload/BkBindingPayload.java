/*
 * Checks that a binding response is exactly one byte and returns it, accepting only the REQUEST or
 * CONFIRM codes; CANCEL is declared here but parseResult rejects it.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import app.parse.PayloadException;

import com.google.protobuf.MiscHelpers;

public final class BkBindingPayload {
    public static final int REQUEST = 0x00;
    public static final int CONFIRM = 0x01;
    public static final int CANCEL = 0x02;

    private BkBindingPayload() {
    }

    public static int parseResult(byte[] payload) throws PayloadException {
        if (payload == null || payload.length != 1) {
            throw new PayloadException("binding config response length invalid");
        }
        // Masking with 0xFF reads the byte as unsigned, so 0xFF yields 255 rather than -1.
        int r = payload[0] & 0xFF;
        if (r != REQUEST && r != CONFIRM) {
            throw new PayloadException(MiscHelpers.appendInt(r, "binding config response value invalid: "));
        }
        return r;
    }
}
