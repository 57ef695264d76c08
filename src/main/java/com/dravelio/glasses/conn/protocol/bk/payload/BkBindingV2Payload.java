/*
 * Decodes binding v2 responses as BindingCtrl protobufs and recognizes a plain version-2 confirm.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import app.parse.PayloadException;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dravelio.glasses.conn.protos.BindingCtrl;

public final class BkBindingV2Payload {
    private BkBindingV2Payload() {
    }

    /**
     * Any parse failure, including null or empty input, yields false rather than an exception. A
     * confirm counts only when the version field is present and equal to 2, and neither binding
     * mode nor pairing code is set.
     */
    public static boolean isConfirmV2(byte[] payload) {
        try {
            BindingCtrl response = parse(payload);
            return response.hasBindingVersion()
                    && response.getBindingVersion() == 2
                    && response.getType() == BindingCtrl.CtrlType.Confirm
                    && !response.hasBindingMode()
                    && !response.hasPairingCode();
        } catch (PayloadException ignored) {
            return false;
        }
    }

    public static BindingCtrl parse(byte[] payload) throws PayloadException {
        if (payload == null || payload.length == 0) {
            throw new PayloadException("binding v2 response empty");
        }
        // Empty input is rejected first because protobuf parses zero bytes as a message with every
        // field at its default. Decoding errors are wrapped in PayloadException with the cause
        // kept.
        try {
            return BindingCtrl.parseFrom(payload);
        } catch (InvalidProtocolBufferException e) {
            throw new PayloadException("binding v2 response invalid", e);
        }
    }
}
