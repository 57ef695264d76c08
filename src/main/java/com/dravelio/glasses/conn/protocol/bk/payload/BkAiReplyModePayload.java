package com.dravelio.glasses.conn.protocol.bk.payload;

import n6.b_2;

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
    @b_2("ai_chat")
    private final AiChat aiChat;

    /**
     * true becomes replymode 1 and false becomes 0, nested under ai_chat as shown above.
     */
    public BkAiReplyModePayload(boolean sendToDisplay) {
        this.aiChat = new AiChat(sendToDisplay ? 1 : 0);
    }

    public static class AiChat {
        @b_2("replymode")
        private final int replyMode;

        public AiChat(int replyMode) {
            this.replyMode = replyMode;
        }
    }
}
