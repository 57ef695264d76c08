package com.dravelio.glasses.ai.translation;

import json.JsonField;

/**
 * Closing message of a translation session. Only the session id is exposed.
 */
public class TranslationEndResponse {

    private String type;
    @JsonField("session_id")
    private String sessionId;
    private String status;
    @JsonField("total_chunks")
    private int totalChunks;
    @JsonField("duration_ms")
    private long durationMs;
    private long timestamp;

    public final String getSessionId() {
        return sessionId;
    }

}
