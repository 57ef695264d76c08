/*
 * Decodes an AI control message sent by the glasses as UTF-8 JSON into an immutable value. Callers
 * then query it through isAudioStart, isStop or getCtrl.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class BkAiControlPayload {
    public static final int CTRL_START = 1;
    public static final int CTRL_STOP = 0;
    public static final String AUD_TYPE_OPUS = "opus";
    public static final int INTENTION_CHAT = 0;

    private final int ctrl;
    private final String audioType;
    private final int intention;

    public BkAiControlPayload(int ctrl, String audioType, int intention) {
        this.ctrl = ctrl;
        this.audioType = audioType;
        this.intention = intention;
    }

    public static BkAiControlPayload parse(byte[] payload) throws JSONException {
        if (payload == null || payload.length == 0) {
            throw new JSONException("ai ctrl payload empty");
        }
        // getInt throws JSONException when ctrl is missing or not numeric. A missing aud_type
        // becomes "" and a missing intention defaults to chat.
        JSONObject root = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        return new BkAiControlPayload(
                root.getInt("ctrl"),
                root.optString("aud_type", ""),
                root.optInt("intention", INTENTION_CHAT)
        );
    }

    /**
     * True only for ctrl 1 with aud_type opus in any letter case and chat intention. For example,
     * ctrl 1 with no aud_type is not an audio start.
     */
    public final boolean isAudioStart() {
        return ctrl == CTRL_START && AUD_TYPE_OPUS.equalsIgnoreCase(audioType) && intention == INTENTION_CHAT;
    }

    public final boolean isStop() {
        return ctrl == CTRL_STOP;
    }

    public int getCtrl() {
        return ctrl;
    }
}
