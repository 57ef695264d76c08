/*
 * Audio stream switch request whose fields serialize as aud_type, which is always opus, and a
 * boolean ctrl.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

public class BkAudioStreamConfigPayload {
    private final String aud_type = "opus";
    private final boolean ctrl;

    public BkAudioStreamConfigPayload(boolean ctrl) {
        this.ctrl = ctrl;
    }
}
