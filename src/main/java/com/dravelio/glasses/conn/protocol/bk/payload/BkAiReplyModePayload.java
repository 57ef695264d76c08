/*
 * Builds the AI reply-mode request; the Gson field names produce the nested ai_chat and replymode
 * keys.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import com.google.gson.annotations.SerializedName;

/**
 * AI 回复模式 Payload：
 *
 * <pre>
 * {
 *   "ai_chat": {
 *     "replymode": 0
 *   }
 * }
 * </pre>
 */
public class BkAiReplyModePayload {
    @SerializedName("ai_chat")
    private final AiChat aiChat;

    /**
     * Passing true stores replymode 1 and passing false stores 0.
     */
    public BkAiReplyModePayload(boolean sendToDisplay) {
        this.aiChat = new AiChat(sendToDisplay ? 1 : 0);
    }

    public static class AiChat {
        @SerializedName("replymode")
        private final int replyMode;

        public AiChat(int replyMode) {
            this.replyMode = replyMode;
        }
    }
}
