/*
 * Holds the end-of-session message: session id, status, chunk count and duration in milliseconds.
 * Only the session id is exposed.
 */
package com.dravelio.glasses.ai.translation;

import com.google.gson.annotations.SerializedName;

public class TranslationEndResponse {

    private String type;
    @SerializedName("session_id")
    private String sessionId;
    private String status;
    @SerializedName("total_chunks")
    private int totalChunks;
    @SerializedName("duration_ms")
    private long durationMs;
    private long timestamp;

    public final String getSessionId() {
        return sessionId;
    }

}
