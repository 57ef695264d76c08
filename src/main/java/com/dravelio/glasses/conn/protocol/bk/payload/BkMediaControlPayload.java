/*
 * Starts or stops photo, video or audio-recording media. The boolean ctrl is stored as 1 or 0 so
 * that it serializes as a number.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

public class BkMediaControlPayload {
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO_RECORD = "aud_rec";

    private final String type;
    private final int ctrl;

    public BkMediaControlPayload(String type, boolean ctrl) {
        this.type = type;
        this.ctrl = ctrl ? 1 : 0;
    }
}
